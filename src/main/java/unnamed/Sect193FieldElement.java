/*
 * Represents an element of a 193-bit binary field as four 64-bit words, with the lowest bits in
 * word 0. Every operation is built from the DigitsKt helpers: products and squares are formed in
 * eight-word wide buffers, and reduce193 brings them back to four words. Addition is a word-wise
 * XOR.
 */
package unnamed;

import java.math.BigInteger;

public final class Sect193FieldElement extends BinaryFieldElement {
    public final long[] x;

    public Sect193FieldElement(BigInteger bigInteger) {
        super(14);
        // Only non-negative values of at most 193 bits fit; anything else, null included, goes to
        // Log2.failArgument.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.bitLength() > 193) {
            Log2.failArgument("x value invalid for SecT193FieldElement");
            throw null;
        }
        this.x = DigitsKt.fromBigInteger(193, bigInteger);
    }

    /**
     * Keeps the caller's array without copying it, so the array must hold four words and must not
     * be changed afterwards.
     */
    public Sect193FieldElement(long[] words) {
        super(14);
        this.x = words;
    }

    @Override
    public int getFieldSize() {
        return 193;
    }

    @Override
    public ECFieldPoint add(ECFieldPoint other) {
        long[] otherWords = ((Sect193FieldElement) other).x;
        long[] words = this.x;
        // In characteristic 2, adding polynomials is an XOR of their coefficient bits, with no
        // carry and no reduction.
        return new Sect193FieldElement(new long[]{words[0] ^ otherWords[0], words[1] ^ otherWords[1], words[2] ^ otherWords[2], words[3] ^ otherWords[3]});
    }

    @Override
    public ECFieldPoint addOne() {
        long[] words = this.x;
        // Adding one flips only the constant coefficient, which is bit 0 of word 0.
        long[] result = {words[0] ^ 1L, words[1], words[2], words[3]};
        return new Sect193FieldElement(result);
    }

    @Override
    public ECFieldPoint divide(ECFieldPoint other) {
        return multiply(other.invert());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Sect193FieldElement)) {
            return false;
        }
        return ECFieldPoint.equal64(this.x, ((Sect193FieldElement) obj).x);
    }

    @Override
    public int hashCode() {
        // Hashes the same four words that equals compares, so equal elements get equal hashes.
        return 0x1d731f ^ ByteArrays.hashLongs(4, this.x);
    }

    @Override
    public boolean isOne() {
        return ECFieldPoint.isOne64(this.x);
    }

    @Override
    public boolean isZero() {
        return ECFieldPoint.isZero64(this.x);
    }

    @Override
    public BigInteger toBigInteger() {
        return ECFieldPoint.toBigInteger64(this.x);
    }

    @Override
    public boolean testBitZero() {
        return (this.x[0] & 1) != 0;
    }

    @Override
    public ECFieldPoint sqrt() {
        long[] words = this.x;
        // unshuffle is used here to split each word into its even-indexed bits, kept in the low
        // half, and its odd-indexed bits, kept in the high half.
        long unshuffled0 = ObjectUtils.unshuffle(words[0]);
        long unshuffled1 = ObjectUtils.unshuffle(words[1]);
        // The even bits give the square root of the even part directly. The odd bits collected
        // here are multiplied by a fixed element whose set bits are 8 and 97; that is the shift by
        // 8, plus the shift by 33 into the next word.
        long oddLow = (unshuffled0 >>> 32) | (unshuffled1 & (-4294967296L));
        long unshuffled2 = ObjectUtils.unshuffle(words[2]);
        long evenHigh = (unshuffled2 & 4294967295L) ^ (words[3] << 32);
        long oddHigh = unshuffled2 >>> 32;
        long[] result = new long[4];
        result[0] = ((unshuffled0 & 4294967295L) | (unshuffled1 << 32)) ^ (oddLow << 8);
        result[1] = evenHigh ^ (oddHigh << 8) ^ (oddLow >>> 56) ^ (oddLow << 33);
        result[2] = (oddLow >>> 31) ^ (oddHigh << 33);
        // The top odd bit, shifted by 161 bits in total, ends up at bit 192.
        result[3] = unshuffled2 >>> 63;
        return new Sect193FieldElement(result);
    }

    @Override
    public int trace() {
        return (int) (this.x[0] & 1);
    }

    @Override
    public ECFieldPoint invert() {
        long[] result = new long[4];
        long[] words = this.x;
        // Computes x to the power 2^193 - 2, which is the inverse because every nonzero x
        // satisfies x^(2^193 - 1) = 1. The exponent of t0 goes 2, 6, 14, 126, and so on; each is
        // 2(2^k - 1) for k = 1, 2, 3, 6, 12, 24, 48, 96, 192, and the last product gives 2(2^192 -
        // 1).
        if (!ECFieldPoint.isZero64(words)) {
            long[] t0 = new long[4];
            long[] t1 = new long[4];
            long[] wide = new long[8];
            DigitsKt.squareWide193(words, wide);
            DigitsKt.reduce193(wide, t0);
            DigitsKt.squareN193(1, t0, t1);
            DigitsKt.multiply193(t0, t1, t0);
            DigitsKt.squareN193(1, t1, t1);
            DigitsKt.multiply193(t0, t1, t0);
            DigitsKt.squareN193(3, t0, t1);
            DigitsKt.multiply193(t0, t1, t0);
            DigitsKt.squareN193(6, t0, t1);
            DigitsKt.multiply193(t0, t1, t0);
            DigitsKt.squareN193(12, t0, t1);
            DigitsKt.multiply193(t0, t1, t0);
            DigitsKt.squareN193(24, t0, t1);
            DigitsKt.multiply193(t0, t1, t0);
            DigitsKt.squareN193(48, t0, t1);
            DigitsKt.multiply193(t0, t1, t0);
            DigitsKt.squareN193(96, t0, t1);
            DigitsKt.multiply193(t0, t1, result);
            return new Sect193FieldElement(result);
        }
        // Zero has no inverse, so it goes to Log2.failState instead.
        Log2.failState();
        return null;
    }

    @Override
    public ECFieldPoint multiply(ECFieldPoint other) {
        long[] result = new long[4];
        DigitsKt.multiply193(this.x, ((Sect193FieldElement) other).x, result);
        return new Sect193FieldElement(result);
    }

    @Override
    public ECFieldPoint square() {
        long[] result = new long[4];
        long[] wide = new long[8];
        DigitsKt.squareWide193(this.x, wide);
        DigitsKt.reduce193(wide, result);
        return new Sect193FieldElement(result);
    }

    @Override
    public boolean isSpecialForm() {
        return true;
    }

    @Override
    public ECFieldPoint normalize() {
        return this;
    }

    @Override
    public ECFieldPoint multiplyAddProduct(ECFieldPoint b, ECFieldPoint x, ECFieldPoint y) {
        // Reuses twoProductSum, which computes this times b plus x times y.
        return twoProductSum(b, x, y);
    }

    @Override
    public ECFieldPoint squareN(int count) {
        // A count below 1 squares nothing and returns this element itself.
        if (count < 1) {
            return this;
        }
        long[] result = new long[4];
        DigitsKt.squareN193(count, this.x, result);
        return new Sect193FieldElement(result);
    }

    @Override
    public ECFieldPoint squareTimesProduct(ECFieldPoint x, ECFieldPoint y) {
        long[] xWords = ((Sect193FieldElement) x).x;
        long[] yWords = ((Sect193FieldElement) y).x;
        long[] sum = new long[8];
        long[] squared = new long[8];
        DigitsKt.squareWide193(this.x, squared);
        // Computes this squared plus x times y by adding the wide forms and reducing once; because
        // reduction is linear over XOR, this equals reducing each term first.
        DigitsKt.addWide(sum, squared, sum);
        long[] product = new long[8];
        DigitsKt.multiplyWide193(xWords, yWords, product);
        DigitsKt.addWide(sum, product, sum);
        long[] result = new long[4];
        DigitsKt.reduce193(sum, result);
        return new Sect193FieldElement(result);
    }

    @Override
    public ECFieldPoint halfTrace() {
        long[] result = new long[4];
        long[] wide = new long[8];
        long[] words = this.x;
        ECFieldPoint.copy64(words, result);
        // Runs 96 times and each time replaces result with result^4 + x, so the result is the sum
        // of x^(4^j) for j from 0 to 96: x, x^4, up to x^(2^192).
        for (int i = 1; i < 193; i += 2) {
            DigitsKt.squareWide193(result, wide);
            DigitsKt.reduce193(wide, result);
            DigitsKt.squareWide193(result, wide);
            DigitsKt.reduce193(wide, result);
            result[0] ^= words[0];
            result[1] ^= words[1];
            result[2] ^= words[2];
            result[3] ^= words[3];
        }
        return new Sect193FieldElement(result);
    }

    @Override
    public ECFieldPoint twoProductSum(ECFieldPoint b, ECFieldPoint x, ECFieldPoint y) {
        long[] aWords = this.x;
        long[] bWords = ((Sect193FieldElement) b).x;
        long[] xWords = ((Sect193FieldElement) x).x;
        long[] yWords = ((Sect193FieldElement) y).x;
        long[] sum = new long[8];
        long[] product1 = new long[8];
        DigitsKt.multiplyWide193(aWords, bWords, product1);
        DigitsKt.addWide(sum, product1, sum);
        long[] product2 = new long[8];
        DigitsKt.multiplyWide193(xWords, yWords, product2);
        DigitsKt.addWide(sum, product2, sum);
        long[] result = new long[4];
        DigitsKt.reduce193(sum, result);
        return new Sect193FieldElement(result);
    }
}
