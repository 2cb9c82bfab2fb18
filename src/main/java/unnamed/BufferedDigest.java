/*
 * Collects digest input into 4-byte words, passing each full word to processBlock and counting
 * every byte. finish appends 0x80 and then zeros until the word buffer empties. It then hands the
 * pre-padding bit length to writeLength before calling processPadding; subclasses supply these
 * three steps. The copy constructor and copyFrom copy the buffer, offset and count, and the copy
 * constructor also shares the other instance's sink.
 */
package unnamed;

public abstract class BufferedDigest implements ByteLengthProvider, Memoable {
    /**
     * At most three bytes wait here between calls; the fourth triggers processBlock and resets
     * bufferOffset to 0.
     */
    public final byte[] buffer = new byte[4];
    public final DigestMode sink;
    public int bufferOffset;
    public long byteCount;

    public BufferedDigest(BufferedDigest other) {
        this.sink = other.sink;
        copyFrom(other);
    }

    public final void copyFrom(BufferedDigest other) {
        byte[] otherBuffer = other.buffer;
        System.arraycopy(otherBuffer, 0, this.buffer, 0, otherBuffer.length);
        this.bufferOffset = other.bufferOffset;
        this.byteCount = other.byteCount;
    }

    public abstract void processBlock(int offset, byte[] in);

    public abstract void processPadding();

    public BufferedDigest(DigestMode sink) {
        this.sink = sink;
        this.bufferOffset = 0;
    }

    @Override
    public final void update(byte in) {
        int i = this.bufferOffset;
        this.bufferOffset = i + 1;
        this.buffer[i] = in;
        if (this.bufferOffset == this.buffer.length) {
            processBlock(0, this.buffer);
            this.bufferOffset = 0;
        }
        this.byteCount++;
    }

    public abstract void writeLength(long bitLength);

    public final void finish() {
        // Captured before padding, because the padding bytes written below also raise byteCount; 5
        // bytes gives 40 bits.
        long bitLength = this.byteCount << 3;
        byte b = (byte) 128;
        do {
            update(b);
            b = (byte) 0;
        } while (this.bufferOffset != 0);
        writeLength(bitLength);
        processPadding();
    }

    @Override
    public final int getByteLength() {
        return 64;
    }

    @Override
    public void reset() {
        this.byteCount = 0;
        this.bufferOffset = 0;
        int i = 0;
        while (true) {
            byte[] buf = this.buffer;
            if (i < buf.length) {
                buf[i] = (byte) 0;
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public final void update(byte[] in, int inOff, int len) {
        int length = Math.max(0, len);
        int i = 0;
        // Tops up a partly filled word first; a negative len counts as 0, and if input runs out
        // early the later loops skip.
        if (bufferOffset != 0) {
            while (true) {
                if (i >= length) {
                    break;
                }
                int pos = bufferOffset;
                bufferOffset = pos + 1;
                byte[] buf = buffer;
                int next = i + 1;
                buf[pos] = in[i + inOff];
                if (bufferOffset == buf.length) {
                    processBlock(0, buf);
                    bufferOffset = 0;
                    i = next;
                    break;
                }
                i = next;
            }
        }
        // Full words go straight from the input. With bufferOffset 2 and len 11, bytes 0-1 finish
        // the buffered word, bytes 2-5 and 6-9 go direct, and byte 10 stays buffered.
        int limit = length - 3;
        while (i < limit) {
            processBlock(inOff + i, in);
            i += 4;
        }
        while (i < length) {
            byte[] buf = buffer;
            int pos = bufferOffset;
            bufferOffset = pos + 1;
            buf[pos] = in[i + inOff];
            i++;
        }
        byteCount += length;
    }
}
