package unnamed;

/** The control handshake did not finish in time. */
public final class TimeoutEvent {
    public static final TimeoutEvent INSTANCE = new TimeoutEvent();

    @Override
    public String toString() {
        return "HandshakeTimeout";
    }
}
