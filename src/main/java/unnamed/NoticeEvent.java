package unnamed;

/** A fixed notice for the player: 0 remote notice, 1 video started, 2 auth carries extra data. */
public final class NoticeEvent extends HicarEvent {
    public static final NoticeEvent REMOTE_NOTICE = new NoticeEvent(0);
    public static final NoticeEvent VIDEO_STARTED = new NoticeEvent(1);

    public final int kind;

    public NoticeEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "Notice(" + kind + ")";
    }
}
