/*
 * Holds longs in a backing array where only the first size slots count; build copies exactly those
 * into a LongArrayData.
 */
package unnamed;

public final class LongArrayBuilder extends Preconditions {
    public long[] values;
    public int size;

    @Override
    public final Object build() {
        long[] result = java.util.Arrays.copyOf(this.values, this.size);
        return new LongArrayData(result);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final void ensureCapacity(int capacity) {
        long[] tail = this.values;
        if (tail.length >= capacity) {
            return;
        }
        // Length 4 asking for 5 grows to 8; asking for 20 grows to 20; an empty array takes the
        // requested capacity.
        int newSize = tail.length * 2;
        this.values = java.util.Arrays.copyOf(tail, capacity < newSize ? newSize : capacity);
    }
}
