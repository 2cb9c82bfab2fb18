/*
 * Holds a timestamp, a fixed capacity, a mutable count and an item list that starts empty with
 * initial capacity three.
 */
package unnamed;

import java.util.ArrayList;

public final class TimedBuffer {

    public final long timestamp;
    public final int capacity;
    public int count;
    public final ArrayList items;

    public TimedBuffer(long timestamp, int capacity, int count) {
        this.timestamp = timestamp;
        this.capacity = capacity;
        this.count = count;
        this.items = new ArrayList(3);
    }
}
