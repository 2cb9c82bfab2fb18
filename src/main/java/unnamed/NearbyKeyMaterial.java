/*
 * Holds a mode, a root key and two companion byte arrays. Mode 1 keeps the caller's arrays as they
 * are. Any other mode takes private copies and checks that the root key is at least 5 bytes long
 * and that all three arrays have the same length.
 */
package unnamed;

import java.util.Arrays;

public final class NearbyKeyMaterial {
   public final int mode;
   public final byte[] rootKey;
   public final byte[] constA;
   public final byte[] constB;

   public NearbyKeyMaterial(int mode, byte[] rootKey, byte[] constA, byte[] constB) {
      this.mode = mode;
      switch (mode) {
         case 1:
            this.rootKey = rootKey;
            this.constA = constA;
            this.constB = constB;
            break;
         default:
            // The copies keep later changes to the caller's arrays from reaching this object, and
            // the checks below run on the copies.
            byte[] rootKeyCopy = Arrays.copyOf(rootKey, rootKey.length);
            this.rootKey = rootKeyCopy;
            byte[] constACopy = Arrays.copyOf(constA, constA.length);
            this.constA = constACopy;
            byte[] constBCopy = Arrays.copyOf(constB, constB.length);
            this.constB = constBCopy;
            // A 4-byte root key fails here, even when all three lengths match.
            if (rootKeyCopy.length < 5) {
               Log2.fail("rootKey 至少 5 字节");
               // If Log2.fail returns, throw null raises a NullPointerException, so construction
               // never completes with invalid input.
               throw null;
            }

            if (rootKeyCopy.length != constACopy.length || constACopy.length != constBCopy.length) {
               Log2.fail("rootKey/constA/constB 长度必须相同");
               throw null;
            }
      }
   }

   @Override
   public String toString() {
      switch (mode) {
         case 0:
            // Mode 0 reports only the array length, never the key bytes.
            return Strings.concat(this.rootKey.length, "NearbyKeyMaterial(", " 字节 ×3，内容不显示)");
         default:
            return super.toString();
      }
   }
}
