package unnamed;

/**
 * Pairs tag info with byte data; the data reference is final.
 */
public final class ByteArrayValue extends EncodableHolder {
    public final byte[] data;

    public ByteArrayValue(TagInfo tagInfo, byte[] data) {
        super(tagInfo, false);
        this.data = CloseUtils.cloneBytes(data);
    }
}
