/*
 * Describes a field inside a byte buffer by its starting bit, width in bits and value range.
 * readValue assembles the raw integer, sign-extending it when min is negative. normalize scales
 * that raw value into 0..1 against min and max.
 */
package unnamed;

public final class BitField {
    public final int offset;

    public final int bits;

    public final int min;

    public final int max;

    public BitField(int offset, int bits, int min, int max) {
        this.offset = offset;
        this.bits = bits;
        this.min = min;
        this.max = max;
    }

    /**
     * Computes (raw - min) / (max - min) in double and clamps the result to [0, 1]. For example,
     * with min 0, max 255 and raw 51 it returns 0.2, and raw 300 clamps to 1.
     */
    public final float normalize(int base, byte[] data) {
        long raw = readValue(base, data);
        long min = this.min;
        return Math.max(0f, Math.min(1f, (float) ((double) (raw - min) / (this.max - min))));
    }

    // Reads the field bit by bit, least significant bit first; sign-extends when min is negative.
    public final long readValue(int base, byte[] data) {
        long raw = 0L;
        for (int bit = 0; bit < this.bits; bit++) {
            int position = this.offset + bit;
            // Bit position p is read from byte base + p/8 at bit p%8, counting from the least
            // significant bit. The byte is sign-extended when promoted, but a shift of at most 7
            // followed by & 1 still yields the right bit.
            raw |= (long) (data[position / 8 + base] >>> position % 8 & 1) << bit;
        }
        if (this.min < 0) {
            long signBit = 1L << (this.bits - 1);
            // Applies two's complement: with bits 4, raw 14 has the sign bit 8 set, so the result
            // is 14 - 16 = -2.
            return (raw & signBit) != 0L ? raw - (1L << this.bits) : raw;
        } else {
            return raw;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BitField)) {
            return false;
        }
        BitField other = (BitField) o;
        if (this.offset != other.offset) {
            return false;
        }
        if (this.bits != other.bits) {
            return false;
        }
        if (this.min != other.min) {
            return false;
        }
        return this.max == other.max;
    }

    @Override
    public final int hashCode() {
        return ((offset * 31 + bits) * 31 + min) * 31 + max;
    }

    @Override
    public final String toString() {
        return "Field(offset=" + offset + ", bits=" + bits + ", min=" + min + ", max=" + max + ")";
    }
}
