/*
 * Immutable pairing of a Channel3 header with its raw body bytes, passed around as a HiSightItem.
 */
package unnamed;

public final class EncodedPayload implements HiSightItem {
   public final Channel3 header;
   public final byte[] body;

   public EncodedPayload(Channel3 header, byte[] body) {
      this.header = header;
      this.body = body;
   }
}
