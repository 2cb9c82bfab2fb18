/*
 * ASN.1 object made of a version followed by a payload. fromObject returns an existing
 * VersionedPayload unchanged; otherwise it reads elements 0 and 1 of the parsed value in that
 * order. toASN1Primitive writes the two fields back as a sequence in the same order.
 */
package unnamed;

public final class VersionedPayload extends EncodableObject {
    public KeyInfoType version;
    public Asn1InputStream payload;

    public static VersionedPayload fromObject(Asn1InputStream obj) {
        if (obj instanceof VersionedPayload) {
            return (VersionedPayload) obj;
        }
        if (obj != null) {
            Asn1Object seq = Asn1Object.fromValue(obj);
            VersionedPayload result = new VersionedPayload();
            // Element 0 must be a KeyInfoType, or the cast throws ClassCastException.
            result.version = (KeyInfoType) seq.elementAt(0);
            result.payload = seq.elementAt(1);
            return result;
        }
        // A null input goes to Logger2.fail; if that call returns, null is returned.
        Logger2.fail("null value in getInstance()");
        return null;
    }

    @Override // unnamed.EncodableObject
    public final Asn1Primitive toASN1Primitive() {
        // Sized for the two elements added next, version first.
        Asn1Tagged vector = new Asn1Tagged(2);
        vector.add(this.version);
        vector.add(this.payload);
        DerSequence sequence = new DerSequence(vector);
        sequence.cachedLength = -1;
        return sequence;
    }
}
