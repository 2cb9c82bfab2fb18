package unnamed;

/** The phone answered a socket request of ours (not expected here). */
public final class PeerError extends Message2 {
    public final Object detail;

    public PeerError(Object detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return String.valueOf(detail);
    }
}
