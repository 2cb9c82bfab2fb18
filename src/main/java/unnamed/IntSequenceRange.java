package unnamed;

import java.util.Iterator;

/** The ints from first to last inclusive, step apart; last is a value the steps reach. */
public class IntSequenceRange implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public IntSequenceRange(int first, int last, int step) {
        if (step == 0) throw new IllegalArgumentException("Step must be non-zero.");
        this.first = first;
        this.last = step > 0 ? (first >= last ? last : last - Math.floorMod(last - first, step))
                : (first <= last ? last : last + Math.floorMod(first - last, -step));
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntStepIterator(first, last, step);
    }
}
