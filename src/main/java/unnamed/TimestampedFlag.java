/*
 * Parsed item holding an immutable enabled flag and a millisecond timestamp.
 */
package unnamed;

public final class TimestampedFlag extends ParsedItem {
    public final boolean enabled;
    public final long timestampMillis;

    public TimestampedFlag(final long timestampMillis, final boolean enabled) {
        this.enabled = enabled;
        this.timestampMillis = timestampMillis;
    }
}
