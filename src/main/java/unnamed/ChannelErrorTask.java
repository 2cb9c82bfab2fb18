package unnamed;

/** One RFCOMM link failed; run on the session loop with the current time. */
public final class ChannelErrorTask implements Transform {
    public final ConnectionState owner;
    public final int channel;
    public final String message;
    public final int kind;

    public ChannelErrorTask(ConnectionState owner, int channel, String message, int kind) {
        this.owner = owner;
        this.channel = channel;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public Object apply(Object now) {
        return owner.bridge.onError((Long) now, message, channel);
    }
}
