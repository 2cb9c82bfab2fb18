/*
 * Event carrying an integer kind and a payload, passing 9 to the ECFieldPoint constructor;
 * toString picks both the text and the payload type it expects by kind.
 */
package unnamed;

/**
 * 接收端事件，按 kind 生成描述文本。
 */
public final class ReceiverEvent extends ECFieldPoint {
    public final int kind;
    public final Object payload;

    public ReceiverEvent(int kind, Object payload) {
        super(9);
        this.kind = kind;
        this.payload = payload;
    }

    public ReceiverEvent(WordBasedMac source, Object payload, int kind) {
        super(9);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public String toString() {
        // Kind 1 expects a Long or null and adds the millisecond suffix only when it is non-null,
        // so 120 gives "（发 SETUP 后 120ms）"; every kind other than 0, 1 and 2 expects a
        // WordBasedMac whose keyWords is a String.
        switch (kind) {
            case 0:
                return "分帧识别成功：" + payload;
            case 1:
                Long setup = (Long) payload;
                return "手机连上了数据端口" + (setup != null ? "（发 SETUP 后 " + setup + "ms）" : "");
            case 2:
                return ((MuxInbound) payload).toString();
            default:
                WordBasedMac req = (WordBasedMac) payload;
                String paraAudio = (String) req.keyWords;
                return "手机要开声音：" + req + "，ParaAudio=" + paraAudio;
        }
    }
}
