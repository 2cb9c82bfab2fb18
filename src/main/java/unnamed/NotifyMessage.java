package unnamed;

/** A control-protocol event the session only logs. */
public final class NotifyMessage extends Message2 {
    public final String text;

    public NotifyMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
