package unnamed;

/** A speaker data session ended, with its figures; its players are closed. */
public final class SessionStatusEvent extends ECFieldPoint {
    public final WordBasedMac session;
    public final SessionEndReason reason;
    public final AudioSessionStats stats;

    public SessionStatusEvent(WordBasedMac session, SessionEndReason reason, AudioSessionStats stats) {
        super(8);
        this.session = session;
        this.reason = reason;
        this.stats = stats;
    }

    @Override
    public String toString() {
        return "数据会话结束（" + reason.label + "）：" + stats;
    }
}
