/*
 * Reads a byte range as bits, most significant first, dropping each 0x03 byte that follows two
 * zero bytes. Fixed-width and Exp-Golomb fields are decoded on top of readBit. Position, zero-run
 * count and the partly consumed byte are shared state, so setRange must be called before reading a
 * new buffer. Errors are logged and the read returns 0.
 */
package unnamed;

import java.util.Objects;

public final class BitReader {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public byte[] data;
    public int position;
    public int limit;
    /**
     * Count of consecutive zero bytes just read; it decides whether a following 0x03 is skipped.
     */
    public int zeroRun;
    public int currentByte;
    public int bitsLeft;

    public BitReader() {
        this(0, 0, EMPTY_BYTES);
    }

    public BitReader(int position, int limit, byte[] data) {
        Objects.requireNonNull(data);
        this.data = data;
        this.position = position;
        this.limit = limit;
        setRange(position, limit, data);
    }

    public final int readBit() {
        if (bitsLeft == 0) {
            int pos = position;
            if (pos >= limit) {
                Logger2.error("码流数据不完整", null);
                return 0;
            }

            byte[] bytes = data;
            position = pos + 1;
            int b = bytes[pos] & 0xFF;

            // Skip the emulation prevention byte after two zero bytes
            if (zeroRun >= 2 && b == 0x03) {
                zeroRun = 0;
                if (position >= limit) {
                    Logger2.error("码流数据不完整", null);
                    return 0;
                }
                int next = bytes[position] & 0xFF;
                position = pos + 2;
                b = next;
            }

            zeroRun = (b == 0) ? (zeroRun + 1) : 0;
            currentByte = b;
            bitsLeft = 8;
        }

        int shift = --bitsLeft;
        return currentByte >>> shift & 1;
    }

    public final long readBits(int bitCount) {
        // Up to 32 bits fit in the long result without sign loss, and bits shift in most
        // significant first.
        if (bitCount < 0 || bitCount >= 33) {
            Logger2.illegalArgument("一次最多读 32 位");
            return 0;
        }

        long value = 0;
        for (int i = 0; i < bitCount; i++) {
            value = (value << 1) | readBit();
        }
        return value;
    }

    public final boolean readFlag() {
        return readBit() == 1;
    }

    public final void setRange(int position, int limit, byte[] data) {
        // On a bad range this only logs, and the previous buffer and position stay in effect.
        if (position < 0 || limit < position || limit > data.length) {
            Logger2.illegalArgument("范围非法");
            return;
        }
        this.position = position;
        this.limit = limit;
        this.data = data;
        this.bitsLeft = 0;
        this.currentByte = 0;
        this.zeroRun = 0;
    }

    public final int readSignedExpGolomb() {
        long unsignedValue = readExpGolomb();
        // Maps k to ceil(k/2), with odd k positive and even k negative: 3 gives 2, 4 gives -2, and
        // 0 gives 0.
        long signedValue = ((unsignedValue + 1) / 2);

        if (signedValue > Integer.MAX_VALUE) {
            Logger2.error("字段取值超出范围", null);
            return 0;
        }

        int result = (int) signedValue;
        if ((unsignedValue & 1) != 1) {
            result = -result;
        }
        return result;
    }

    public final int readUnsignedInt(int bitCount) {
        // Capped at 31 bits so the cast to int stays non-negative.
        if (bitCount < 0 || bitCount >= 32) {
            Logger2.illegalArgument("u(n) 按 Int 读最多 31 位");
            return 0;
        }
        return (int) readBits(bitCount);
    }

    public final int readBoundedExpGolomb(int maxValue) {
        long value = readExpGolomb();
        if (value <= maxValue) {
            return (int) value;
        }

        Logger2.error("字段取值超出范围", null);
        return 0;
    }

    public final long readExpGolomb() {
        int leadingZeros = 0;
        // Counts zeros up to the first 1 bit, and more than 31 is rejected. Example: 00111 gives 2
        // zeros, then the suffix 11 = 3, so the result is (4 − 1) + 3 = 6.
        while (readBit() == 0) {
            leadingZeros++;
            if (leadingZeros > 31) {
                Logger2.error("指数哥伦布码过长", null);
                return 0;
            }
        }

        if (leadingZeros == 0) return 0;

        long remainingBits = readBits(leadingZeros);
        return ((1L << leadingZeros) - 1) + remainingBits;
    }
}
