/*
 * A growable boolean buffer. d() and a() expose only the first logicalSize slots, and b grows
 * capacity to the larger of minCapacity and double the length. For example, length 10 with
 * minCapacity 11 grows to 20.
 */
package unnamed;

import java.util.Arrays;

public final class BooleanArrayBuilder extends ro0 {
    public boolean[] buffer;
    public int logicalSize;

    @Override
    public final int d() {
        return this.logicalSize;
    }

    @Override
    public final Object a() {
        return Arrays.copyOf(this.buffer, this.logicalSize);
    }

    @Override
    public final void b(int minCapacity) {
        boolean[] current = this.buffer;
        if (current.length < minCapacity) {
            int doubled = current.length * 2;
            this.buffer = Arrays.copyOf(current, Math.max(minCapacity, doubled));
        }
    }
}
