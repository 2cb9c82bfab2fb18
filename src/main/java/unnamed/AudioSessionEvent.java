package unnamed;

/**
 * A speaker session step: kind 1 the phone connected the data port (payload the elapsed ms or
 * null), kind 2 a control request arrived (payload the parsed message), kind 3 a data session
 * began (payload its parameters).
 */
public final class AudioSessionEvent extends ECFieldPoint {
    public final int kind;
    public final Object payload;
    public final WordBasedMac session;

    public AudioSessionEvent(int kind, Object payload) {
        super(13);
        this.kind = kind;
        this.payload = payload;
        this.session = payload instanceof WordBasedMac ? (WordBasedMac) payload : null;
    }

    public AudioSessionEvent(WordBasedMac session, Long elapsed, int kind) {
        super(13);
        this.kind = kind;
        this.payload = elapsed;
        this.session = session;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1:
                return "手机连上了音频数据端口" + (payload != null ? "（SETUP 后 " + payload + "ms）" : "");
            case 2:
                return "音频控制消息：" + payload;
            default:
                return "数据会话开始：" + payload;
        }
    }
}
