package unnamed;

/** A speaker control record: request or reply, its sequence number (null if none) and body. */
public final class ParsedMessage {
    public final MessageType type;
    public final Integer sequence;
    public final byte[] body;

    public ParsedMessage(MessageType type, Integer sequence, byte[] body) {
        this.type = type;
        this.sequence = sequence;
        this.body = body;
    }

    @Override
    public String toString() {
        return "ParsedMessage(" + type + ", seq=" + sequence + ", " + body.length + " 字节)";
    }
}
