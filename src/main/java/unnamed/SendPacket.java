/*
 * Peer event holding the bytes to send as given; toString reports their count through
 * StringFormat.formatCount.
 */
package unnamed;

public final class SendPacket extends PeerEvent {
    public final byte[] data;

    public SendPacket(byte[] bytes) {
        this.data = bytes;
    }

    @Override
    public final String toString() {
        return StringFormat.formatCount(this.data.length, "Send(", " \u5b57\u8282)");
    }
}
