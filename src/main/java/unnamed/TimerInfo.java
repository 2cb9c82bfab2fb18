package unnamed;

/**
 * UDP keep-alive of the device session: next send time, phase, period (in half seconds), whether
 * the long period is asked for, and the datagrams sent and received in the current round.
 */
public final class TimerInfo {
    /** First six bytes of every keep-alive plain text. */
    public static final byte[] PREFIX = {0, 0, 0, 0, 0, 10};

    public Long deadline;
    public int phase;
    public int period = 2;
    public boolean longPeriod;
    public int sentCount;
    public int receivedCount;
}
