package unnamed;

/** A recoverable audio failure, shown as a log line. */
public final class AudioWarning extends HicarEvent {
    public final int kind;
    public final String text;

    public AudioWarning(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
