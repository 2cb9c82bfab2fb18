/*
 * Growable double array: values is the backing store, size counts the used slots, and build
 * returns a copy trimmed to size.
 */
package unnamed;

import java.util.Arrays;

public final class DoubleList extends Preconditions {

    public double[] values;

    public int size;

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final Object build() {
        return Arrays.copyOf(this.values, this.size);
    }

    @Override
    public final void ensureCapacity(int requiredCapacity) {
        double[] current = this.values;
        if (current.length < requiredCapacity) {
            // Grows to at least double the current length. From 4 slots, a need for 5 gives 8 and
            // a need for 20 gives 20; an empty array takes the requested size.
            int doubled = current.length * 2;
            if (requiredCapacity < doubled) {
                requiredCapacity = doubled;
            }
            this.values = Arrays.copyOf(current, requiredCapacity);
        }
    }
}
