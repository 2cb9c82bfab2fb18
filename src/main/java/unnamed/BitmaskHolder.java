package unnamed;

/** An unsigned long boxed, as ArrayIterator2 hands out the elements of a long array. */
public final class BitmaskHolder {
    public final long value;

    public BitmaskHolder(long value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BitmaskHolder && value == ((BitmaskHolder) other).value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
