/*
 * Keeps a byte array as given, with no copy in this constructor, and encodes it as a DER sequence
 * whose single element is an octet string of those bytes.
 */
package unnamed;

public final class OctetStringHolder extends EncodableObject {
    public byte[] octets;

    public OctetStringHolder(byte[] octets) {
        this.octets = octets;
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        Asn1Tagged asn1Tagged = new Asn1Tagged(1);
        asn1Tagged.add(new OctetStringValue(this.octets));
        DerSequence sequence = new DerSequence(asn1Tagged);
        sequence.cachedLength = -1;
        return sequence;
    }

    public OctetStringHolder() {
    }
}
