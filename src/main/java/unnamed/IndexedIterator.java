/*
 * Walks a list by position from a start index, reading the list's size on every call, so items
 * appended during iteration are still reached.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates a list from a start index without the list's own iterator.
 */
public final class IndexedIterator implements Iterator {
    public int index;
    public final List items;

    public IndexedIterator(int index, List items) {
        this.index = index;
        this.items = items;
    }

    @Override
    public final boolean hasNext() {
        return index < items.size();
    }

    @Override
    public final Object next() {
        if (index >= items.size()) {
            throw new NoSuchElementException();
        }
        // Reads the current item, then advances index for the next call.
        return items.get(index++);
    }
}
