/*
 * Iterates over an Object array from index 0 in one of two ways chosen by kind, and both ways
 * reject remove. Kind 0 lets the array access fail and turns that into NoSuchElementException.
 * Every other kind checks the bound before reading.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator {
    public int index;
    public final int kind;
    public final Object[] elements;

    public ArrayIterator(int kind, Object[] array) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.index = 0;
                this.elements = array;
                break;
            default:
                // Throws NullPointerException at once for a null array in every kind except 1;
                // kind 1 only fails on first use.
                array.getClass();
                this.elements = array;
                break;
        }
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.index < this.elements.length;
            default:
                return this.index < this.elements.length;
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (this.kind) {
            case 0:
                try {
                    Object[] items = this.elements;
                    int i = this.index;
                    this.index = i + 1;
                    return items[i];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // The increment is undone, so further next calls past the end keep failing at
                    // the same index instead of moving it forward.
                    this.index--;
                    throw new NoSuchElementException(e.getMessage());
                }
            default:
                int current = this.index;
                Object[] items = this.elements;
                // Only an index equal to the length is reported this way; the index never goes
                // past it, because it is incremented only after this check passes.
                if (current == items.length) {
                    throw new NoSuchElementException("Out of elements: " + this.index);
                }
                this.index = current + 1;
                return items[current];
        }
    }

    @Override // java.util.Iterator
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Cannot remove element from an Array.");
        }
    }
}
