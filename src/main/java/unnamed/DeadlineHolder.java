package unnamed;

/**
 * TCP keep-alive of the device session: the next check time, whether the last probe was answered,
 * how many in a row were missed, and the heartbeat flags.
 */
public final class DeadlineHolder {
    public Long deadline;
    public boolean answered;
    public int missed;
    public boolean heartbeatSeen;
    public boolean heartbeatPending;
    public boolean enabled;
}
