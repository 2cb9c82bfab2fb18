package unnamed;

/** A control-protocol TLV passed on unparsed: outer kind, inner tag (null when the body is no TLV list), bytes. */
public final class RawEvent {
    public final int kind;
    public final Integer tag;
    public final byte[] data;

    public RawEvent(int kind, Integer tag, byte[] data) {
        this.kind = kind;
        this.tag = tag;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Raw(" + kind + ", " + tag + ", " + data.length + " 字节)";
    }
}
