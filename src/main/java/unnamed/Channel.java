package unnamed;

/**
 * One link of the wireless session. A listening link (RFCOMM server) has the accepted link as
 * partner; rfcommChannel is the RFCOMM channel number it listens on, remoteId the peer's id.
 */
public final class Channel {
    public final int id;
    public final AuthType type;
    public final boolean listening;
    public ChannelState state = ChannelState.OPENING;
    public Channel partner;
    public int rfcommChannel;
    public int remoteId;

    public Channel(int id, AuthType type, boolean listening) {
        this.id = id;
        this.type = type;
        this.listening = listening;
    }

    @Override
    public String toString() {
        return "Channel(" + id + ", " + type + ", " + (listening ? "listen" : "link") + ", " + state + ")";
    }
}
