/*
 * A growable long array where size counts the used slots; toArray returns a copy of just those.
 * Growth goes to double the length or minCapacity, whichever is larger: length 4 needing 5 gives
 * 8, needing 20 gives 20.
 */
package unnamed;

import java.util.Arrays;

public final class LongBuffer extends Preconditions {
    public long[] values;
    public int size;

    @Override
    public final int size() {
        return size;
    }

    @Override
    public final Object toArray() {
        return Arrays.copyOf(values, size);
    }

    @Override
    public final void ensureCapacity(int minCapacity) {
        long[] current = values;
        if (current.length < minCapacity) {
            int current2x = current.length * 2;
            values = Arrays.copyOf(current, minCapacity < current2x ? current2x : minCapacity);
        }
    }
}
