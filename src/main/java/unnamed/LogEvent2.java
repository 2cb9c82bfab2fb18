package unnamed;

/** A status line of the speaker session, passed on to its handler like the other events. */
public final class LogEvent2 extends ECFieldPoint {
    public final String message;

    public LogEvent2(String message) {
        super(0);
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
