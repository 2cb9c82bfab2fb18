package unnamed;

/** A SET (tag 0x31) whose elements keep the order they were given in, unsorted. */
public final class BufferState extends KeyAttributes {
    public BufferState(Asn1InputStream[] elements) {
        super(elements);
    }

    @Override
    public void encode(MultiWrapper out, boolean withTag) {
        out.writeTagIfSet(49, withTag);
        out.writeLength(contentLength());
        for (Asn1InputStream element : elements) element.toASN1Primitive().encode(out, true);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return MultiWrapper.lengthWithTag(contentLength(), withTag);
    }

    private int contentLength() {
        int length = 0;
        for (Asn1InputStream element : elements) length += element.toASN1Primitive().encodedLength(true);
        return length;
    }
}
