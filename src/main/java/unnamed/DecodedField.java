package unnamed;

/** A number read from a byte array and the offset just after it. */
public final class DecodedField {
    public final int offset;
    public final int value;

    public DecodedField(int offset, int value) {
        this.offset = offset;
        this.value = value;
    }
}
