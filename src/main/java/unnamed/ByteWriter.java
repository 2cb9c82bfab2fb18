package unnamed;

import java.util.Arrays;

/** Builds a control frame: EA varints (writeByte, writeValue), raw bytes and a marker byte. */
public final class ByteWriter {
    public byte[] buffer;
    public int position;

    public ByteWriter() {
        this(32, 0);
    }

    /** mode is kept for callers; every writer grows as needed. */
    public ByteWriter(int capacity, int mode) {
        this.buffer = new byte[Math.max(capacity, 1)];
    }

    public void ensureCapacity(int n) {
        if (position + n > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, position + n));
        }
    }

    /** Writes value (0 .. 2^28-1) as an EA varint. */
    public void writeByte(int value) {
        if (value < 0 || value >= (1 << 28)) {
            throw new IllegalArgumentException("变长整数越界: " + value);
        }
        int groups = 1;
        while (groups < 4 && (value >>> (7 * groups)) != 0) {
            groups++;
        }
        ensureCapacity(groups);
        for (int i = groups - 1; i >= 0; i--) {
            int b = (value >>> (7 * i)) & 0x7F;
            buffer[position++] = (byte) (i > 0 ? b | 0x80 : b);
        }
    }

    public void writeValue(int value) {
        writeByte(value);
    }

    /** One raw byte, such as the 0x7F frame marker. */
    public void writeMarker(int value) {
        ensureCapacity(1);
        buffer[position++] = (byte) value;
    }

    public static void writeBytes(ByteWriter writer, byte[] bytes) {
        writer.ensureCapacity(bytes.length);
        System.arraycopy(bytes, 0, writer.buffer, writer.position, bytes.length);
        writer.position += bytes.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, position);
    }

    public byte[] toBytes() {
        return toByteArray();
    }
}
