/*
 * Wraps an iteration count and a password as a SecretKey. MessageFormat uses the same count to
 * produce both the encoded bytes and the format name.
 */
package unnamed;

import javax.crypto.SecretKey;

public final class Pbkdf2Key implements SecretKey {

   public final char[] password;
   public final int iterations;

   public Pbkdf2Key(int iterations, char[] content) {
      char[] copy;
      // A null password is kept as null rather than rejected.
      if(content == null) {
         copy = null;
      } else {
         // Cloning means that if the caller later clears its array, the password held here stays
         // the same.
         copy = (char[])content.clone();
      }

      this.password = copy;
      this.iterations = iterations;
   }

   @Override
   public final String getAlgorithm() {
      return "PBKDF2";
   }

   @Override
   public final byte[] getEncoded() {
      return MessageFormat.encodePassword(this.iterations, this.password);
   }

   @Override
   public final String getFormat() {
      return MessageFormat.formatName(this.iterations);
   }
}
