package unnamed;

/** What a session listener is told: the mDNS session and the service the event is about. */
public final class SessionHandle {
    public final RemoteSession session;
    public final PendingMessage service;

    public SessionHandle(RemoteSession session, PendingMessage service) {
        this.session = session;
        this.service = service;
    }
}
