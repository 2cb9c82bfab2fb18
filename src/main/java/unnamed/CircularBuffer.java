package unnamed;

import java.util.ArrayDeque;

/** The log sink of a named session context (CryptoContext mode 21): keeps the last few messages it is given. */
public final class CircularBuffer implements Transform {
    public final int capacity;
    public final ArrayDeque<Object> items = new ArrayDeque<>();

    public CircularBuffer(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized Object invoke(Object value) {
        if (items.size() == capacity) {
            items.removeFirst();
        }
        items.addLast(value);
        return UnitValue.INSTANCE;
    }
}
