package unnamed;

/** The peer closed one RFCOMM link; run on the session loop with the current time. */
public final class ChannelClosedTask implements Transform {
    public final ConnectionState owner;
    public final int channel;
    public final int kind;

    public ChannelClosedTask(ConnectionState owner, int channel, int kind) {
        this.owner = owner;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public Object apply(Object now) {
        return owner.bridge.onStateChanged((Long) now, channel);
    }
}
