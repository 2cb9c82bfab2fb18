package unnamed;

/** The control protocol over Wi-Fi ended: the phone closed it, or its handshake timed out. */
public final class NearbyClosed extends NearbyItem {
    public static final NearbyClosed INSTANCE = new NearbyClosed(StopReason.REMOTE_STOP);
    public static final NearbyClosed TIMEOUT = new NearbyClosed(StopReason.HANDSHAKE_TIMEOUT);

    public final StopReason reason;

    public NearbyClosed(StopReason reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "NearbyClosed(" + reason + ")";
    }
}
