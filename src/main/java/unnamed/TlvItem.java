package unnamed;

/** One tag-length-value entry of a control frame. */
public final class TlvItem {
    public final int tag;
    public final byte[] value;

    public TlvItem(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Tlv(" + tag + ", " + value.length + " 字节)";
    }
}
