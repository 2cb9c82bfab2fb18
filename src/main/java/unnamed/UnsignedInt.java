/*
 * Wraps an int read as an unsigned 32-bit value for ordering and printing.
 */
package unnamed;

public final class UnsignedInt implements Comparable {
    public final int value;

    public UnsignedInt(int input) {
        this.value = input;
    }

    @Override
    public final int compareTo(Object other) {
        // Flipping the sign bit maps unsigned order onto signed order: -1 (0xFFFFFFFF) becomes
        // Integer.MAX_VALUE and so ranks above 1.
        int otherFixed = ((UnsignedInt)other).value ^ Integer.MIN_VALUE;
        int current = this.value;
        int currentFixed = current ^ Integer.MIN_VALUE;
        return StringUtils.compare(currentFixed, otherFixed);
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof UnsignedInt && this.value == ((UnsignedInt)other).value;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }

    @Override
    public final String toString() {
        // The mask widens to long, so -1 prints as 4294967295.
        return String.valueOf(this.value & 0xffffffffL);
    }
}
