package unnamed;

/** A decoded varint and the number of bytes it took. */
public final class Varint {
    public final int value;
    public final int length;

    public Varint(int value, int length) {
        this.value = value;
        this.length = length;
    }
}
