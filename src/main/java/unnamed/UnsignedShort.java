package unnamed;

/** An unsigned short boxed, as ArrayIterator2 hands out the elements of a short array. */
public final class UnsignedShort {
    public final short value;

    public UnsignedShort(short value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UnsignedShort && value == ((UnsignedShort) other).value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value & 0xffff);
    }
}
