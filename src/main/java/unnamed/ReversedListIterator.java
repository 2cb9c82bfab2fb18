/*
 * A read-only ListIterator over the given list that starts at a chosen position and moves by a
 * single cursor. next and previous share that cursor, and every mutating call throws.
 */
package unnamed;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/** A read-only ListIterator that walks a reversed list view by index, starting at index. */
public final class ReversedListIterator implements ListIterator {
    public final List list;
    public int cursor;

    /**
     * index may equal the size. With three elements, 3 is accepted and hasNext is then false; 4 or
     * -1 throws.
     */
    public ReversedListIterator(List list, int index) {
        if (index < 0 || index > list.size()) {
            throw new IndexOutOfBoundsException("Position index " + index + " must be in range [0, " + list.size() + "].");
        }
        this.list = list;
        this.cursor = index;
    }

    @Override
    public boolean hasNext() {
        return cursor < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) throw new NoSuchElementException();
        // Reads at the cursor and then advances, while previous steps back first, so next followed
        // by previous returns the same element.
        return list.get(cursor++);
    }

    @Override
    public boolean hasPrevious() {
        return cursor > 0;
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) throw new NoSuchElementException();
        return list.get(--cursor);
    }

    @Override
    public int nextIndex() {
        return cursor;
    }

    @Override
    public int previousIndex() {
        // -1 when the cursor is at the start.
        return cursor - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void set(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public void add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
