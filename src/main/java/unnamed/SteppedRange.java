package unnamed;

/**
 * An arithmetic progression of ints from first to last (inclusive) by step; last is always a
 * member, so loops may stop on {@code == last}.
 */
public class SteppedRange implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public SteppedRange(int first, int last, int step) {
        this.first = first;
        this.last = IntProgressionIterator.lastMember(first, last, step);
        this.step = step;
    }

    /** The values in order, as a for-each loop over the range would take them. */
    @Override
    public IntProgressionIterator iterator() {
        return new IntProgressionIterator(first, last, step);
    }

    /** "first..last", with the step when it is not 1, as ranges print in messages. */
    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + (step != 1 ? " step " + step : "") : first + " downTo " + last + " step " + -step;
    }
}
