/*
 * Holds an ASN.1 structure made of an integer version and a TaggedContent, built either from a
 * decoded sequence (elements 0 and 1) or from content alone with version 0. toASN1Primitive puts
 * both into a tagged object and wraps that in a DER sequence.
 */
package unnamed;

public final class TaggedPairSequence extends EncodableObject {
    public final Asn1Integer version;
    public final TaggedContent content;

    public TaggedPairSequence(Asn1Object sequence) {
        this.version = Asn1Integer.getInstance(sequence.getObjectAt(0));
        this.content = TaggedContent.getInstance(sequence.getObjectAt(1));
    }

    /**
     * Returns an existing instance as it is, converts any other non-null value through
     * Asn1Object.getInstance, and maps null to null.
     */
    public static final TaggedPairSequence getInstance(Object obj) {
        if (obj instanceof TaggedPairSequence) {
            return (TaggedPairSequence) obj;
        }
        if (obj != null) {
            return new TaggedPairSequence(Asn1Object.getInstance(obj));
        }
        return null;
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        Asn1Tagged tagged = new Asn1Tagged((byte) 0, 1);
        tagged.add(this.version);
        tagged.add(this.content);
        DerSequence sequence = new DerSequence(tagged);
        sequence.encodedLength = -1;
        return sequence;
    }

    public TaggedPairSequence(TaggedContent content) {
        this.version = new Asn1Integer(0L);
        this.content = content;
    }
}
