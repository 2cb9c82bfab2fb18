package unnamed;

/** A wall-clock time in milliseconds, taken when the event happened. */
public final class TimeSample {
    public final long timestamp;

    public TimeSample(long timestamp) {
        this.timestamp = timestamp;
    }
}
