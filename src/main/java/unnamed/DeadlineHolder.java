package unnamed;

/**
 * TCP keep-alive of the device session: the next check time, whether the phone's heartbeat came
 * in this round, how many rounds in a row had none, and whether the car sends its own (once the
 * phone has sent one).
 */
public final class DeadlineHolder {
    public Long deadline;
    public boolean answered;
    public int missed;
    public boolean enabled;
}
