/*
 * Carries a raw payload as a PacketCommand; toString passes only its length to StringFormat with
 * the prefix "Send(", not the bytes.
 */
package unnamed;

public final class SendCommand implements PacketCommand {
    public final byte[] payload;

    public SendCommand(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public final String toString() {
        int length = this.payload.length;
        return StringFormat.format(length, "Send(", "");
    }
}
