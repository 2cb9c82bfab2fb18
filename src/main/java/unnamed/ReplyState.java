package unnamed;

/** An auth reply to send to the phone (JSON text). */
public final class ReplyState extends ProgressState {
    public final String text;

    public ReplyState(String text) {
        this.text = text;
    }
}
