/*
 * Reads or writes a bit stream over a ByteBuffer, most significant bit first, one 32-bit word at a
 * time. The two int fields swap roles by direction. When reading, cache holds the unread bits
 * left-aligned and bitCount counts bits used, with a refill at 32. When writing, bitCount holds
 * the pending word and cache counts its filled bits, with a flush at 32.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class BitStream {
    public ByteBuffer buffer;
    public int bitCount;
    public int cache;

    public void writeInt(int value) {
        ByteBuffer buf = this.buffer;

        buf.put((byte) (value >>> 24));
        buf.put((byte) (value >> 16));
        buf.put((byte) (value >> 8));
        buf.put((byte) value);
    }

    public int readBit() {
        int cache = this.cache;
        int v = cache >>> 31;

        this.cache = cache << 1;
        this.bitCount++;

        if (this.bitCount == 32) {
            this.cache = this.refill();
        }

        return v;
    }

    public int refill() {
        ByteBuffer buf = this.buffer;
        int r = buf.remaining();

        int n = this.bitCount;
        if (r >= 4) {
            this.bitCount = n - 32;

            int b0 = buf.get() & 255;
            int b1 = buf.get() & 255;
            int b2 = buf.get() & 255;
            int b3 = buf.get();

            return b0 << 24 | b1 << 16 | b2 << 8 | b3 & 255;
        }

        // Near the end, bitCount is set to reach 32 after exactly the remaining bits: with 2 bytes
        // A B left and bitCount 32 it becomes 16, and the word is A<<24 | B<<16 with zero fill.
        this.bitCount = n - (buf.remaining() << 3);

        int r2 = (buf.hasRemaining() ? buf.get() & 255 : 0) << 8;
        r2 = (buf.hasRemaining() ? r2 | buf.get() & 255 : r2) << 8;
        r2 = (buf.hasRemaining() ? r2 | buf.get() & 255 : r2) << 8;
        if (!buf.hasRemaining()) {
            return r2;
        }

        return r2 | buf.get() & 255;
    }

    public int readBits(int n) {
        if (n > 32) {
            Logger2.reportInvalid("Can not read more then 32 bit");
            return 0;
        }

        int v = 0;

        int i = this.bitCount;
        // A read that crosses the word end takes what is left of the current word, refills, then
        // reads the other n - r bits from the new word.
        if (n + i > 31) {
            int r = 32 - i;
            v = this.cache >>> i;
            v = v << (n - r);
            this.bitCount = 32;
            n = n - r;
            this.cache = this.refill();
        }

        // Skipped for n of 0, since an int shift by 32 is taken as a shift by 0 and would not
        // clear anything.
        if (n != 0) {
            i = this.cache;
            v |= i >>> 32 - n;
            this.cache = i << n;
            this.bitCount = this.bitCount + n;
        }

        return v;
    }

    public void writeBit(int bit) {
        // bit must be 0 or 1; it lands at position 31 - cache, so the first bit written becomes
        // the word's top bit.
        this.bitCount |= bit << 31 - this.cache;
        this.cache += 1;

        if (this.cache == 32) {
            this.writeInt(this.bitCount);
            this.cache = 0;
            this.bitCount = 0;
        }
    }


    public void writeBits(int data, int len) {
        if (len > 32) {
            Logger2.reportInvalid("Max 32 bit to write");
            return;
        }

        if (len == 0) {
            return;
        }

        int maskedData = data & (-1 >>> (32 - len));

        int bitPositionInCache = this.cache;
        int mean = this.bitCount;
        if (32 - bitPositionInCache >= len) {
            mean = mean | (maskedData << (32 - bitPositionInCache - len));
            this.bitCount = mean;
            this.cache = bitPositionInCache + len;
            if (this.cache == 32) {
                this.writeInt(this.bitCount);
                this.cache = 0;
                this.bitCount = 0;
            }
        } else {

            // With 30 bits filled and len 5, the top 2 bits complete and flush the word, and the
            // low 3 bits start the next word at its top, leaving cache at 3.
            int i = len - (32 - this.cache);
            int w1 = maskedData >>> i;
            this.bitCount = mean | w1;
            this.writeInt(this.bitCount);
            int w2 = maskedData << (32 - i);
            this.bitCount = w2;
            this.cache = i;
        }
    }
}
