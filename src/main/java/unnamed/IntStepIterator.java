package unnamed;

import java.util.NoSuchElementException;

/** Walks first, first + step, ... up to last inclusive; hasMore turns false after last. */
public final class IntStepIterator extends IntValueIterator {
    public final int step;
    public final int finalElement;
    public boolean hasMore;
    public int nextValue;

    public IntStepIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        this.hasMore = step > 0 ? first <= last : first >= last;
        this.nextValue = hasMore ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public int nextInt() {
        int value = nextValue;
        if (value == finalElement) {
            if (!hasMore) throw new NoSuchElementException();
            hasMore = false;
        } else {
            nextValue += step;
        }
        return value;
    }
}
