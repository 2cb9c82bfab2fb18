/*
 * Steps through chars from first to last by a signed step, returning each one boxed as a
 * Character, and stops after returning the value equal to last.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 字符范围迭代器
 */
public final class CharRangeIterator implements Iterator {
    public final int step;
    public final int end;
    public boolean hasMore;
    public int nextValue;

    public CharRangeIterator(char first, char last, int step) {
        this.step = step;
        this.end = last;
        boolean cmp;
        if (step > 0) {
            cmp = StringUtils.compare(first, last) <= 0;
        } else {
            cmp = StringUtils.compare(first, last) >= 0;
        }
        this.hasMore = cmp;
        this.nextValue = first;
        // For an empty range nextValue is set to last, so any call to next() lands in the end
        // branch and throws NoSuchElementException.
        if (!cmp) {
            this.nextValue = last;
        }
    }

    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public final Object next() {
        int value = this.nextValue;
        if (value == this.end) {
            if (!this.hasMore) {
                throw new NoSuchElementException();
            }
            // For example, 'a' to 'c' with step 1 returns a, b, c, and returning c clears hasMore.
            this.hasMore = false;
        } else {
            this.nextValue = value + this.step;
        }
        return (char) value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

}
