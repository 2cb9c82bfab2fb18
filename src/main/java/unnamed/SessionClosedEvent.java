package unnamed;

/** The wireless session ended; reason says why. Always the last output of a session. */
public final class SessionClosedEvent extends ForwardedEvent {
    public final AbstractError reason;

    public SessionClosedEvent(AbstractError reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "SessionClosed(" + reason + ")";
    }
}
