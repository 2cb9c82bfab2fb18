/*
 * Walks an int array from index 0 upward, returning primitives through nextInt.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class IntArrayIterator extends IntIterator {
    public int position;
    public final int[] values;

    public IntArrayIterator(int[] values) {
        this.values = values;
    }

    public boolean hasNext() {
        return this.position < this.values.length;
    }

    public int nextInt() {
        int currentPosition = this.position;
        try {
            int[] array = this.values;
            this.position = currentPosition + 1;
            return array[currentPosition];
        } catch (ArrayIndexOutOfBoundsException e) {
            // position was advanced before the read, so it is stepped back to stay at the array
            // length when nextInt is called past the end.
            this.position--;
            throw new NoSuchElementException(e.getMessage());
        }
    }
}
