/*
 * Encodes the content type followed by the content as a DER sequence, building a fresh two-slot
 * vector on every call and setting the sequence's cachedLength to -1.
 */
package unnamed;

/**
 * Two-element sequence of a content type and its content.
 */
public final class ContentInfoSequence extends EncodableObject {

    public KeyInfoType contentType;
    public KeyAttributes content;

    @Override
    public final Asn1Primitive toASN1Primitive() {
        Asn1Tagged vector = new Asn1Tagged(2);
        vector.add(contentType);
        vector.add(content);
        DerSequence sequence = new DerSequence(vector);
        sequence.cachedLength = -1;
        return sequence;
    }
}
