package unnamed;

import java.util.NoSuchElementException;

/** Walks first, first + step, ... up to and including last; hasNext is read directly by callers. */
public final class IntProgressionIterator extends IntIterator {
    public final int step;
    public final int finalElement;
    public boolean hasNext;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.hasNext = step > 0 ? first <= last : first >= last;
        this.finalElement = lastMember(first, last, step);
        this.next = hasNext ? first : last;
    }

    /** The last value that first, first + step, ... reaches without passing last; last itself when it reaches none. */
    public static int lastMember(int first, int last, int step) {
        return step > 0 && first <= last || step < 0 && first >= last ? last - (int) (((long) last - first) % step) : last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public int nextInt() {
        int value = next;
        if (value == finalElement) {
            if (!hasNext) throw new NoSuchElementException();
            hasNext = false;
        } else {
            next += step;
        }
        return value;
    }
}
