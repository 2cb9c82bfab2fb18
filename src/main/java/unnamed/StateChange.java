package unnamed;

/** Tells the session owner that a speaker data session ended, and why. */
public final class StateChange {
    public final String sessionId;
    public final String reason;

    public StateChange(String sessionId, String reason) {
        this.sessionId = sessionId;
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "StateChange(" + sessionId + ", " + reason + ")";
    }
}
