package unnamed;

/**
 * A speaker problem to remember or show: kind 0 a PCM playback problem of a phone, kind 1 a
 * framing the splitter could not detect (with the first bytes seen), kind 2 a phone that needs UDP.
 */
public final class UdpFallbackEvent extends ECFieldPoint {
    public final Object source;
    public final Object detail;
    public final int kind;
    public final byte[] header;

    public UdpFallbackEvent(Object source, Object detail, int kind) {
        super(3);
        this.source = source;
        this.detail = detail;
        this.kind = kind;
        this.header = null;
    }

    public UdpFallbackEvent(WordBasedMac source, String detail, byte[] header) {
        super(3);
        this.source = source;
        this.detail = detail;
        this.kind = 1;
        this.header = header;
    }

    @Override
    public String toString() {
        Object text = detail instanceof PcmPlaybackState ? ((PcmPlaybackState) detail).label : detail;
        switch (kind) {
            case 0:
                return "PCM 播放问题（" + source + "）：" + text;
            case 1:
                return "分帧识别失败（" + source + "）：" + text + "，开头 " + MathUtils.hexDump(false, header);
            default:
                return "改用 UDP（" + source + "）：" + text;
        }
    }
}
