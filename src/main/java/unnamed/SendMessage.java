/*
 * Message carrying a payload for one StreamType target; toString shows the target and the byte
 * count, not the content.
 */
package unnamed;

public final class SendMessage extends Message {
    public final StreamType target;
    public final byte[] payload;

    public SendMessage(StreamType target, byte[] payload) {
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final String toString() {
        return "Send(" + this.target + ", " + this.payload.length + " 字节)";
    }
}
