package unnamed;

/**
 * Measures a device clock's sample period from successive sample timestamps (ns). The period is
 * known once 16 intervals in a row stay within 10% of their mean; until then it answers null, and
 * a jump restarts the count.
 */
public final class ClockSync {
    public volatile Long periodNs;
    private long last = Long.MIN_VALUE;
    private long sum;
    private int count;

    public synchronized Long observe(long timestampNs) {
        if (periodNs != null) {
            return periodNs;
        }
        long previous = last;
        last = timestampNs;
        if (previous == Long.MIN_VALUE) {
            return null;
        }
        long interval = timestampNs - previous;
        if (interval <= 0) {
            sum = 0;
            count = 0;
            return null;
        }
        if (count > 0 && Math.abs(interval * count - sum) * 10 > sum) {
            sum = 0;
            count = 0;
        }
        sum += interval;
        count++;
        if (count < 16) {
            return null;
        }
        periodNs = sum / count;
        return periodNs;
    }

    /** The gen1 pose path's name for observe: the measured period, or null while unknown. */
    public Long toHostMicros(long timestampNs) {
        return observe(timestampNs);
    }
}
