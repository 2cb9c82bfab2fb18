/*
 * Allocates three zero-filled int arrays of equal length: 16 entries each when bitCount is 1, and
 * 10 for every other value, including zero and negative values.
 */
package unnamed;

public final class IntTableSet {
    public final int[] first;
    public final int[] second;
    public final int[] third;

    public IntTableSet(int bitCount) {
        switch (bitCount) {
            case 1:
                this.first = new int[16];
                this.second = new int[16];
                this.third = new int[16];
                return;
            default:
                this.first = new int[10];
                this.second = new int[10];
                this.third = new int[10];
                return;
        }
    }
}
