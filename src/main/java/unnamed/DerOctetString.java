/*
 * Wraps a byte array as an ASN.1 octet-string primitive. Equality, hashing, hex text and encoding
 * all work from the same octets array.
 */
package unnamed;

import java.util.Arrays;

public final class DerOctetString extends Asn1Primitive implements Asn1Value {

   public static final Asn1Tag ASN1_TYPE = new Asn1Tag(DerOctetString.class, 24);
   public final byte[] octets;

   public DerOctetString(byte[] octets) {
      this.octets = octets;
   }

   @Override
   public final String getHexString() {
      return Hex.toText(this.octets);
   }

   @Override
   public final boolean asn1Equals(Asn1Primitive other) {
      if(!(other instanceof DerOctetString)) {
         return false;
      } else {
         DerOctetString that = (DerOctetString)other;
         // Compares contents, not array identity, so two instances built from different arrays
         // with the same bytes are equal.
         return Arrays.equals(this.octets, that.octets);
      }
   }


   @Override
   public final void encode(Asn1Output out, boolean withTag) {
      // Tag 4 is the ASN.1 universal OCTET STRING tag; withTag decides whether the tag and length
      // header are written before the raw octets.
      out.writeTagged(4, this.octets, withTag);
   }

   @Override
   public final boolean isConstructed() {
      return false;
   }

   @Override
   public final int encodedLength(boolean withTag) {
      return Asn1Output.lengthWithTag(this.octets.length, withTag);
   }

   @Override
   public final String toString() {
      return Hex.toText(this.octets);
   }

   @Override
   public final int hashCode() {
      // Hashes the array contents, which keeps it consistent with asn1Equals.
      return ByteArrays.hashOf(this.octets);
   }
}
