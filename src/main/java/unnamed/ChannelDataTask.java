package unnamed;

/** Bytes read from one RFCOMM link; run on the session loop with the current time. */
public final class ChannelDataTask implements Transform {
    public final ConnectionState owner;
    public final int channel;
    public final byte[] data;
    public final int kind;

    public ChannelDataTask(ConnectionState owner, int channel, byte[] data, int kind) {
        this.owner = owner;
        this.channel = channel;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public Object apply(Object now) {
        return owner.bridge.onWrite((Long) now, channel, data, data.length);
    }
}
