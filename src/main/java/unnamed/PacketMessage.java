/*
 * Holds one packet's six header integers (sequence number, source, format, type, category and
 * method) together with its body bytes. equals and hashCode compare the body by content, so two
 * messages are equal exactly when all seven parts match, and toString prints all seven.
 */
package unnamed;

import java.util.Arrays;

public final class PacketMessage {
    public final int seq;
    public final int source;
    public final int format;
    public final int type;
    public final int category;
    public final int method;
    /**
     * Stored as passed without a copy, so later changes to the array show up in equals, hashCode
     * and toString.
     */
    public final byte[] body;

    public PacketMessage(int seq, int source, int format, int type, int category, int method, byte[] body) {
        this.seq = seq;
        this.source = source;
        this.format = format;
        this.type = type;
        this.category = category;
        this.method = method;
        this.body = body;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PacketMessage) {
                PacketMessage other = (PacketMessage) o;
                // Arrays.equals compares the body bytes, so equal fields with equal bytes in
                // different arrays count as equal; two null bodies also match.
                if (seq == other.seq && source == other.source && format == other.format && type == other.type && category == other.category && method == other.method && Arrays.equals(body, other.body)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the multiply-by-31 chain over the six ints and Arrays.hashCode(body), consistent
        // with equals; int overflow wraps silently. Example: all fields 0 and a null body give 0.
        return ((((((((((seq * 31) + source) * 31) + format) * 31) + type) * 31) + category) * 31) + method) * 31 + Arrays.hashCode(body);
    }

    @Override
    public final String toString() {
        // Arrays.toString renders the body as a list such as [1, 2], or as null for a null body.
        String bodyStr = Arrays.toString(body);
        StringBuilder b = ExceptionText.twoFieldBuilder("Message(seq=", ", source=", ", format=", seq, source);
        return ArrayHashUtils.appendTail(b.append(format)
                        .append(", type=").append(type)
                        .append(", category=").append(category)
                        .append(", method=").append(method)
                        .append(", body=")
                , bodyStr, ")");
    }
}
