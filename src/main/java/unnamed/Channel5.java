package unnamed;

/**
 * One socket of the receiver session (listener, TCP or UDP). A listener's accepted connection is
 * its pair; port is the bound or remote port, address the remote host for outgoing TCP.
 */
public final class Channel5 {
    public final int id;
    public final ChannelType2 type;
    public final TransportType transport;
    public ChannelState2 state = ChannelState2.OPENING;
    public String address;
    public int port;
    public Channel5 pair;

    public Channel5(int id, ChannelType2 type, TransportType transport) {
        this.id = id;
        this.type = type;
        this.transport = transport;
    }

    @Override
    public String toString() {
        return "Channel(" + id + ", " + type + ", " + transport + ", " + state + ")";
    }
}
