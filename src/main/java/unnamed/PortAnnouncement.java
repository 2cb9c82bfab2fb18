package unnamed;

/** An RFCOMM listener is up on channel port; run on the session loop with the current time. */
public final class PortAnnouncement implements Transform {
    public final ConnectionState owner;
    public final AuthChannelOpenEvent event;
    public final int port;

    public PortAnnouncement(ConnectionState owner, AuthChannelOpenEvent event, int port) {
        this.owner = owner;
        this.event = event;
        this.port = port;
    }

    @Override
    public Object apply(Object now) {
        return owner.bridge.onOpen((Long) now, event.listenChannel, port);
    }
}
