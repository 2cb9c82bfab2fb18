package unnamed;

/** Problems with PCM speaker audio worth telling the user about. */
public enum PcmPlaybackState {
    /** The phone asked for no data session within 10 s of its first request. */
    NO_DATA_SESSION("手机一直没有开音频数据会话"),
    /** PCM arrived but does not look like audio (wrong format or encrypted). */
    UNPLAYABLE("收到的 PCM 放不出来"),
    /** PCM was asked for but the phone sends something else. */
    NOT_PCM("手机送的不是 PCM");

    public final String label;

    PcmPlaybackState(String label) {
        this.label = label;
    }
}
