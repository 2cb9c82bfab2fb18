package unnamed;

/** Fixed control-protocol outcomes: the handshake timed out, or the phone is busy. */
public final class TimeoutMarker extends Message2 {
    public static final TimeoutMarker HANDSHAKE_TIMEOUT = new TimeoutMarker("HandshakeTimeout");
    public static final TimeoutMarker BUSY = new TimeoutMarker("Busy");

    public final String name;

    public TimeoutMarker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
