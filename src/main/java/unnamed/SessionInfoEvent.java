package unnamed;

/** Session progress for the player: kind 0 auth started, 1 auth succeeded, 2 stream config. */
public final class SessionInfoEvent extends HicarEvent {
    public final int kind;
    public final Object info;

    public SessionInfoEvent(int kind, Object info) {
        this.kind = kind;
        this.info = info;
    }

    public SessionInfoEvent(Object info) {
        this(1, info);
    }

    @Override
    public String toString() {
        return "SessionInfo(" + kind + ", " + info + ")";
    }
}
