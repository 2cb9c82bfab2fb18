package unnamed;

/** The first audio packet of a data session arrived (payload type, payload size). */
public final class AudioStatusEvent extends ECFieldPoint {
    public final WordBasedMac session;
    public final int payloadType;
    public final int length;

    public AudioStatusEvent(WordBasedMac session, int payloadType, int length) {
        super(4);
        this.session = session;
        this.payloadType = payloadType;
        this.length = length;
    }

    @Override
    public String toString() {
        return "音频开始：" + session + "，RTP 载荷类型 " + payloadType + "，" + length + " 字节";
    }
}
