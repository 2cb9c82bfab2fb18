package unnamed;

/** Binds a UDP socket on host:port (0 picks one); the bound port is reported back. */
public final class BindUdpCommand extends ChannelSpec {
    public final int channelId;
    public final String host;
    public final int port;

    public BindUdpCommand(int channelId, String host, int port) {
        this.channelId = channelId;
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return "BindUdp(" + channelId + ", " + host + ":" + port + ")";
    }
}
