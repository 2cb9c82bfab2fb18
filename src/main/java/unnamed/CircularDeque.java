/*
 * A ring buffer that doubles its array when full, so the capacity stays a power of two starting at
 * 16. Elements are added only at the tail and removed from either end, while head marks the
 * logical front.
 */
package unnamed;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * A growable ring buffer. elementData, head and size are public because BleHidDevice peeks at the
 * tail element in place.
 */
public final class CircularDeque {
    public Object[] elementData = new Object[16];
    public int head;
    public int size;

    public int getSize() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /** The ring index of a logical position, wrapped to the capacity. */
    public int positiveMod(int index) {
        // A single subtraction is enough because every caller passes head plus at most size, and
        // both are below the capacity. For example, capacity 16, head 14, index 17 gives slot 1.
        return index >= elementData.length ? index - elementData.length : index;
    }

    public void addLast(Object element) {
        if (size == elementData.length) {
            // The elements are copied in logical order to the start of the new array, which is why
            // head resets to 0 below.
            Object[] grown = new Object[size * 2];
            for (int i = 0; i < size; i++) {
                grown[i] = elementData[positiveMod(head + i)];
            }
            elementData = grown;
            head = 0;
        }
        elementData[positiveMod(head + size)] = element;
        size++;
    }

    public Object removeFirst() {
        if (size == 0) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }
        Object element = elementData[head];
        elementData[head] = null;
        head = positiveMod(head + 1);
        size--;
        return element;
    }

    public Object removeLast() {
        if (size == 0) {
            throw new NoSuchElementException("ArrayDeque is empty.");
        }
        // Removing from the tail leaves head unchanged; only size shrinks.
        int tail = positiveMod(head + size - 1);
        Object element = elementData[tail];
        elementData[tail] = null;
        size--;
        return element;
    }

    public void clear() {
        Arrays.fill(elementData, null);
        head = 0;
        size = 0;
    }
}
