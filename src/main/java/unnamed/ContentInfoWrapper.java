/*
 * Encodes content as a DER sequence holding that one element, or an empty sequence when content is
 * null, with cachedLength set to -1.
 */
package unnamed;

public final class ContentInfoWrapper extends EncodableObject {

    public Asn1Encodable content;

    @Override
    public final Asn1Primitive toASN1Primitive() {
        ParseContext builder = new ParseContext(1);
        Asn1Encodable asn1Encodable = content;
        if (asn1Encodable != null) {
            builder.add(asn1Encodable);
        }
        DerSequence sequence = new DerSequence(builder);
        sequence.cachedLength = -1;
        return sequence;
    }
}
