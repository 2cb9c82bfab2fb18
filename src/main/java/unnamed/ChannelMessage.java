/*
 * Immutable device message whose toString reports only the payload length, keeping logs short.
 */
package unnamed;

/** A device message: channel (module), type and payload. */
public final class ChannelMessage extends ControlPayload implements ProtocolItem {
    public final long channel;
    public final int type;
    public final byte[] payload;

    public ChannelMessage(long channel, int type, byte[] payload) {
        this.channel = channel;
        this.type = type;
        this.payload = payload;
    }

    @Override
    public String toString() {
        // A three-byte payload on channel 2, type 5 prints as ChannelMessage(2, 5, 3 字节).
        return "ChannelMessage(" + channel + ", " + type + ", " + payload.length + " 字节)";
    }
}
