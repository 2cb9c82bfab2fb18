/*
 * ASN.1 sequence of version, count and algorithm. It is read by position from a sequence or built
 * from an algorithm and a count, and it is encoded back in that same order.
 */
package unnamed;

public final class SequenceStructure extends EncodableObject {
    public final IntegerElement version;
    public final int count;
    public final AlgorithmRef algorithm;

    public SequenceStructure(Asn1Object sequence) {
        // Expects at least three elements in the order version, count, algorithm; count is read as
        // an int through intValue.
        this.version = IntegerElement.from(sequence.elementAt(0));
        this.count = IntegerElement.from(sequence.elementAt(1)).intValue();
        this.algorithm = AlgorithmRef.from(sequence.elementAt(2));
    }

    /**
     * An existing instance is returned as is and null gives null; any other input is converted
     * through Asn1Object.from.
     */
    public static SequenceStructure getInstance(Object obj) {
        if (obj instanceof SequenceStructure) {
            return (SequenceStructure) obj;
        } else {
            return obj != null ? new SequenceStructure(Asn1Object.from(obj)) : null;
        }
    }

    public SequenceStructure(AlgorithmRef algorithm, int count) {
        this.version = new IntegerElement(0L);
        this.count = count;
        this.algorithm = algorithm;
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        ElementVector vector = new ElementVector((byte) 0, 1);
        vector.add(this.version);
        vector.add(new IntegerElement(this.count));
        vector.add(this.algorithm);
        DerSequence sequence = new DerSequence(vector);
        sequence.cachedLength = -1;
        return sequence;
    }
}
