package unnamed;

/** Sends one datagram on a connected UDP channel. */
public final class SendUdpCommand extends TransportCommand {
    public final int channelId;
    public final byte[] data;

    public SendUdpCommand(int channelId, byte[] data) {
        this.channelId = channelId;
        this.data = data;
    }

    @Override
    public String toString() {
        return "SendUdp(" + channelId + ", " + data.length + " 字节)";
    }
}
