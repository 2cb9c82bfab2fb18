package unnamed;

/** A control frame that could not be read; position is where it began (or the body length). */
public final class ParseErrorEvent {
    public final String message;
    public final int position;

    public ParseErrorEvent(String message, int position) {
        this.message = message;
        this.position = position;
    }

    @Override
    public String toString() {
        return "ParseError(" + message + " @" + position + ")";
    }
}
