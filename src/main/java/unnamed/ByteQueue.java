package unnamed;

import java.util.Arrays;

/**
 * A growable byte queue: bytes are appended at limit and read from pos. Also reads a fixed array
 * (ByteQueue(bytes, length)) field by field; a field that runs past the end throws FrameException.
 */
public final class ByteQueue {
    public byte[] data;
    public int pos;
    public int limit;

    public ByteQueue() {
        this(256);
    }

    public ByteQueue(int capacity) {
        this.data = new byte[capacity];
    }

    public ByteQueue(byte[] bytes, int length) {
        this.data = bytes;
        this.limit = length;
    }

    public int available() {
        return limit - pos;
    }

    public int size() {
        return limit - pos;
    }

    public int getRemaining() {
        return limit - pos;
    }

    /** Appends src[offset..offset+length), compacting or growing the array as needed. */
    public void append(int offset, int length, byte[] src) {
        if (pos > 0 && limit + length > data.length) {
            System.arraycopy(data, pos, data, 0, limit - pos);
            limit -= pos;
            pos = 0;
        }
        if (limit + length > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, limit + length));
        }
        System.arraycopy(src, offset, data, limit, length);
        limit += length;
    }

    /** Throws unless offset + n bytes are queued. */
    public void require(int offset, int n) throws FrameException {
        if (available() < offset + n) {
            throw new FrameException("数据不够：要 " + (offset + n) + " 字节，只有 " + available());
        }
    }

    /** A copy of n bytes starting offset bytes past pos; nothing is consumed. */
    public byte[] readFrom(int offset, int n) {
        return Arrays.copyOfRange(data, pos + offset, pos + offset + n);
    }

    public byte[] readBytes(int offset, int n) {
        return readFrom(offset, n);
    }

    /** Reads and consumes n bytes. */
    public byte[] readBytes(int n) throws FrameException {
        require(0, n);
        byte[] out = readFrom(0, n);
        skip(n);
        return out;
    }

    public int peek(int offset) {
        return data[pos + offset] & 0xFF;
    }

    public int readByte() throws FrameException {
        require(0, 1);
        int b = data[pos] & 0xFF;
        skip(1);
        return b;
    }

    /** Reads one EA varint (see CloseUtils.decodeVarint). */
    public int readVarint() throws FrameException {
        long encoded = CloseUtils.decodeVarint(pos, limit, data);
        if (encoded == -1L) {
            throw new FrameException("变长整数被截断（位置 " + pos + "）");
        }
        if (encoded == -2L) {
            throw new FrameException("EA 变长整数连续 4 字节都没有终止位（位置 " + pos + "）");
        }
        skip((int) (encoded & 0xFF));
        return (int) (encoded >>> 8);
    }

    /** Drops n bytes; an emptied queue starts again at the front of its array. */
    public void skip(int n) {
        pos += n;
        if (pos >= limit) {
            pos = 0;
            limit = 0;
        }
    }

    public void consume(int n) {
        skip(n);
    }

    public void discard(int n) {
        skip(n);
    }
}
