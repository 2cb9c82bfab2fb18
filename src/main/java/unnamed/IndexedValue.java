package unnamed;

/**
 * Represents a value with its index in a collection.
 */
public final class IndexedValue {
    /**
     * The index of the collection element.
     */
    public final int index;

    /**
     * The value of the collection element.
     */
    public final Object value;

    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Both index and value must match, and the instanceof check also rejects null.
        if (!(other instanceof IndexedValue)) return false;

        IndexedValue that = (IndexedValue) other;
        if (this.index != that.index) return false;
        if (!StringUtils.equal(this.value, that.value)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = index;
        // A null value hashes as 0. For example, index 2 with a value hash of 5 gives 31*2+5 = 67.
        result = 31 * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "IndexedValue(index=" + index + ", value=" + value + ")";
    }
}
