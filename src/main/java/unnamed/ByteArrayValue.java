/*
 * Encodable holder that keeps a byte array, built from either HQC parameters or tag info, with the
 * array passed through CloseUtils.cloneBytes.
 */
package unnamed;

public final class ByteArrayValue extends EncodableHolder {
    public final byte[] bytes;

    public ByteArrayValue(HqcParameters parameters, byte[] array) {
        super(parameters);
        byte[] copy = CloseUtils.cloneBytes(array);
        this.bytes = copy;
    }

    public ByteArrayValue(TagInfo tagInfo, byte[] data) {
        super(tagInfo, false);
        this.bytes = CloseUtils.cloneBytes(data);
    }
}
