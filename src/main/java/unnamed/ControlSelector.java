package unnamed;

/**
 * The Beast controls the driver reads back; the ordinal picks the read command and range holds the
 * values a reply may carry.
 */
public enum ControlSelector {
    TRANSPORT(new SteppedRange(0, 1, 1)),
    NATIVE_DOF(new SteppedRange(0, 1, 1));

    public final SteppedRange range;

    ControlSelector(SteppedRange range) {
        this.range = range;
    }
}
