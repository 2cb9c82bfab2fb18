package unnamed;

/** A range of ints from start to endInclusive, step apart. */
public final class IntStepRange extends IntSequenceRange {
    public IntStepRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}
