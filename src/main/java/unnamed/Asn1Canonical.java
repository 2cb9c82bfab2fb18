package unnamed;

/** A SEQUENCE read as an EXTERNAL value: the same contents under the constructed tag 8 (0x28). */
public final class Asn1Canonical extends Asn1Primitive {
    public final DerSequence sequence;

    public Asn1Canonical(DerSequence sequence, int unused) {
        this.sequence = sequence;
    }

    @Override
    public void encode(MultiWrapper out, boolean withTag) {
        out.writeTagIfSet(40, withTag);
        sequence.encode(out, false);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return MultiWrapper.lengthWithTag(sequence.getContentLength(), withTag);
    }
}
