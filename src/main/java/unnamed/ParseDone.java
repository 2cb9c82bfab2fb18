package unnamed;

/** Parsing ended with a whole message. */
public final class ParseDone implements ParseStep {
    public final RtspMessage message;

    public ParseDone(RtspMessage message) {
        this.message = message;
    }
}
