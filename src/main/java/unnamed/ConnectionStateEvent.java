package unnamed;

/**
 * The Wi-Fi Direct group of one network channel ended: with a reason it failed, without one it
 * ended after being ready. Run on the session loop with the current time.
 */
public final class ConnectionStateEvent implements Transform {
    public final ConnectionState owner;
    public final int id;
    public final String reason;
    public final int kind;

    public ConnectionStateEvent(ConnectionState owner, int id, int kind) {
        this(owner, id, null, kind);
    }

    public ConnectionStateEvent(ConnectionState owner, int id, String reason, int kind) {
        this.owner = owner;
        this.id = id;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public Object apply(Object now) {
        if (reason != null) {
            return owner.bridge.onError((Long) now, reason, id);
        }
        return owner.bridge.onStateChanged((Long) now, id);
    }
}
