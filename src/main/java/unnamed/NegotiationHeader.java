package unnamed;

/** The id of a data-channel negotiation message, echoed in the answer. */
public final class NegotiationHeader {
    public final int messageId;

    public NegotiationHeader(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        return "#" + messageId;
    }
}
