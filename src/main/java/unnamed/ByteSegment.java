package unnamed;

/** Holds a copy of a byte array or of a range of one. */
public class ByteSegment implements ParameterSpec {

    public final byte[] bytes;

    /**
     * 分配长度为 [length] 的全零数组。
     */
    public ByteSegment(int length) {
        this.bytes = new byte[length];
    }

    /** 从 [source] 的 [offset] 起拷贝 [length] 字节。 */
    public ByteSegment(int offset, int length, byte[] source) {
        this(length);
        // Throws IndexOutOfBoundsException if offset plus length exceeds the source. A negative
        // length already fails at allocation.
        System.arraycopy(source, offset, this.bytes, 0, length);
    }

    public ByteSegment(byte[] source) {
        this(0, source.length, source);
    }
}
