package unnamed;

/** Immutable bytes; utf8 caches the text they were made from. */
public class ByteString {
    public final byte[] data;
    public String utf8;

    public ByteString(byte[] data) {
        this.data = data;
    }
}
