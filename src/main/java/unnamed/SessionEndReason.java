package unnamed;

/** Why a speaker data session ended. */
public enum SessionEndReason {
    SESSION_CLOSED("连接关闭"),
    PEER_TEARDOWN("手机拆除"),
    REPLACED("被新会话取代"),
    LISTEN_FAILED("音频端口开不了");

    public final String label;

    SessionEndReason(String label) {
        this.label = label;
    }
}
