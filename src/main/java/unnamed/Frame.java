package unnamed;

/**
 * One received or built control frame. Nearby frames carry an outer kind, a flag tag (1 means
 * encrypted, the header then holds the nonce TLV), the header bytes and the body; device-session
 * control frames carry only whether they are encrypted and the payload.
 */
public final class Frame {
    public final int kind;
    public final int tag;
    public final Object header;
    public final Object body;
    public final boolean encrypted;
    public final Object payload;

    public Frame(int kind, int tag, byte[] header, byte[] body) {
        this.kind = kind;
        this.tag = tag;
        this.header = header;
        this.body = body;
        this.encrypted = tag == 1;
        this.payload = body;
    }

    /** A negotiation result: channel index, stream type, result byte and value (null when absent). */
    public Frame(int kind, int tag, Integer result, Integer value) {
        this.kind = kind;
        this.tag = tag;
        this.header = result;
        this.body = value;
        this.encrypted = false;
        this.payload = value;
    }

    public Frame(boolean encrypted, byte[] payload) {
        this.kind = 0;
        this.tag = encrypted ? 1 : 0;
        this.header = new byte[0];
        this.body = payload;
        this.encrypted = encrypted;
        this.payload = payload;
    }

    /** Only plain (tag 0) and encrypted (tag 1, with a header) frames are valid. */
    public void validate() throws FrameException {
        if (tag != 0 && tag != 1) {
            throw new FrameException("标志 " + tag + " 不认识");
        }
        if (tag == 1 && ((byte[]) header).length == 0) {
            throw new FrameException("加密帧没有带随机数");
        }
    }

    @Override
    public String toString() {
        return "Frame(" + kind + ", " + tag + ")";
    }
}
