/*
 * Keeps its own 56-byte copy of a block, taken from a whole 56-byte array or from 56 bytes
 * starting at pos.
 */
package unnamed;

public final class PaddedBlock extends BaseBlock {
   public final byte[] block;

   public PaddedBlock(byte[] buf) {
      this(checkLength(buf), 0);
   }

   public PaddedBlock(byte[] buf, int pos) {
      super(false);
      this.block = new byte[56];
      System.arraycopy(buf, pos, this.block, 0, 56);
   }

   private static byte[] checkLength(byte[] buf) {
      if (buf.length != 56) {
         Logger2.error("'buf' must have length 56");
         // throw null raises a NullPointerException.
         throw null;
      }
      return buf;
   }
}
