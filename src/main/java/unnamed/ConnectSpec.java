/*
 * Describes one outgoing TCP connection: the channel id, mode, destination host and port, and an
 * optional local address to bind before connecting.
 */
package unnamed;

/** Outgoing TCP connect; bindAddress, when set, is the local address to connect from. */
public final class ConnectSpec extends ChannelSpec {
    public final int channelId;
    public final ChannelType2 mode;
    public final String host;
    public final int port;
    public final String bindAddress;

    public ConnectSpec(int channelId, ChannelType2 mode, String host, int port, String bindAddress) {
        this.channelId = channelId;
        this.mode = mode;
        this.host = host;
        this.port = port;
        this.bindAddress = bindAddress;
    }

    @Override
    public String toString() {
        // bindAddress is left out of this text, and mode must be non-null because name() is called
        // on it.
        return "Connect(" + channelId + ", " + mode.name() + ", " + host + ":" + port + ")";
    }
}
