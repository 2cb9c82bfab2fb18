/*
 * Represents an element of the prime field whose modulus is the limb array RadixChecker.PRIME,
 * stored as eight 32-bit int limbs and exposed through the ECFieldPoint operations. Every
 * operation allocates a fresh eight-limb result, fills it through static limb helpers on
 * ECFieldPoint, RadixChecker, CodecSupport or BluetoothAddressStore, and wraps it in a new
 * instance through the int[] constructor, so arithmetic never changes an existing element's limbs.
 * The BigInteger constructor checks its range, while the int[] constructor does none. The
 * two-operand methods cast their argument, so every operand must be a Curve25519FieldElement.
 */
package unnamed;

import java.math.BigInteger;

public final class Curve25519FieldElement extends FieldElementBase {
    /**
     * BigInteger form of PRIME, used for the range check in the BigInteger constructor, for
     * getFieldSize and for hashCode.
     */
    public static final BigInteger P = ECFieldPoint.limbsToBigInteger(RadixChecker.PRIME);
    /**
     * Multiplier that sqrt applies to its first candidate when that candidate's square does not
     * equal the input.
     */
    public static final int[] SQRT_MINUS_ONE = {1242472624, -991028441, -1389370248, 792926214, 1039914919, 726466713, 1338105611, 730014848};
    /**
     * Eight limbs holding the value; left null by the int-type constructor and shared, not copied,
     * with the array passed to the int[] constructor.
     */
    public int[] limbs;

    /**
     * Accepts only 0 <= value < P; null, negative or too-large input is logged and then rejected
     * with the NullPointerException that throw null raises.
     */
    public Curve25519FieldElement(BigInteger value) {
        super(14);
        if (value != null) {
            if (value.signum() >= 0) {
                if (value.compareTo(P) < 0) {
                    int[] parsed = ECFieldPoint.bigIntegerToLimbs(value);
                    // Subtracts PRIME in place while the parsed limbs compare at or above it, so
                    // the stored limbs end up below PRIME.
                    while (true) {
                        int[] prime = RadixChecker.PRIME;
                        if (!ECFieldPoint.isGreaterOrEqual(parsed, prime)) {
                            break;
                        }
                        ECFieldPoint.subtractPrime(prime, parsed);
                    }
                    this.limbs = parsed;
                    return;
                }
            }
        }
        Logger2.error("x value invalid for Curve25519FieldElement");
        throw null;
    }

    @Override
    public final ECFieldPoint multiply(ECFieldPoint other) {
        int[] result = new int[8];
        // multiplyLimbs leaves the product in result, and reduceOnce runs only when that product
        // compares at or above PRIME.
        ECFieldPoint.multiplyLimbs(this.limbs, ((Curve25519FieldElement) other).limbs, result);
        if (ECFieldPoint.isGreaterOrEqual(result, RadixChecker.PRIME)) {
            RadixChecker.reduceOnce(result);
        }
        return new Curve25519FieldElement(result);
    }

    @Override
    public final ECFieldPoint multiplyUnreduced(ECFieldPoint other) {
        int[] result = new int[8];
        int[] left = this.limbs;
        int[] right = ((Curve25519FieldElement) other).limbs;
        // Delegates to RadixChecker.subtractMod with this element's limbs as the first operand and
        // the other element's limbs as the second.
        RadixChecker.subtractMod(left, right, result);
        return new Curve25519FieldElement(result);
    }

    @Override
    public final boolean isZero() {
        return ECFieldPoint.isZeroLimbs(this.limbs);
    }

    @Override
    public final boolean testBitZero() {
        // True when the lowest bit of the limbs is 1, that is, when the stored value is odd.
        return ECFieldPoint.lowBit(this.limbs) == 1;
    }

    @Override
    public final ECFieldPoint square() {
        int[] result = new int[8];
        // Squares all eight limbs into result, followed by the same single conditional reduction
        // that multiply uses.
        BluetoothAddressStore.squareLimbs(8, this.limbs, result);
        if (ECFieldPoint.isGreaterOrEqual(result, RadixChecker.PRIME)) {
            RadixChecker.reduceOnce(result);
        }
        return new Curve25519FieldElement(result);
    }

    @Override
    public final boolean isOne() {
        return ECFieldPoint.isOneLimbs(this.limbs);
    }

    @Override
    public final BigInteger toBigInteger() {
        return ECFieldPoint.limbsToBigInteger(this.limbs);
    }

    @Override
    public final ECFieldPoint multiplyAlt(ECFieldPoint other) {
        int[] result = new int[8];
        RadixChecker.mulMod(this.limbs, ((Curve25519FieldElement) other).limbs, result);
        return new Curve25519FieldElement(result);
    }

    @Override
    public final ECFieldPoint invert() {
        int[] result = new int[8];
        int[] x = this.limbs;
        int[] prime = RadixChecker.PRIME;
        // ORs the eight limbs together so bits is zero only when every limb is zero, without
        // branching on any single limb.
        int bits = 0;
        for (int i = 0; i < 8; i++) {
            bits |= x[i];
        }
        int combined = bits;

        // Constant-time test for a zero element
        if (((combined >>> 1) | (combined & 1)) - 1 >> 31 != 0) {
            // For combined = 0 the test computes (0 | 0) - 1 = -1, and -1 >> 31 is -1, so this
            // branch runs; for any nonzero combined, such as 0x80000000, (combined >>> 1) |
            // (combined & 1) is positive (0x40000000), so subtracting 1 stays non-negative and the
            // shift gives 0. For a zero input, invertLimbs receives PRIME as its operand in place
            // of x.
            ECFieldPoint.invertLimbs(prime, prime, result);
        } else {
            ECFieldPoint.invertLimbs(prime, x, result);
        }
        return new Curve25519FieldElement(result);
    }

    @Override
    public final ECFieldPoint divide(ECFieldPoint other) {
        int[] result = new int[8];
        int[] divisorLimbs = ((Curve25519FieldElement) other).limbs;
        // Inverts the divisor into result, then mulMod writes the product with this element back
        // into that same array, so mulMod must accept an output that aliases one of its inputs.
        ECFieldPoint.invertLimbs(RadixChecker.PRIME, divisorLimbs, result);
        RadixChecker.mulMod(result, this.limbs, result);
        return new Curve25519FieldElement(result);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Curve25519FieldElement)) {
            return false;
        }
        Curve25519FieldElement curve25519FieldElement = (Curve25519FieldElement) obj;
        // Equality compares limbs only, so two elements built from the same BigInteger compare
        // equal.
        return ECFieldPoint.equalLimbs(this.limbs, curve25519FieldElement.limbs);
    }

    @Override
    public final int hashCode() {
        // Mixes the hash of P with a hash over the eight limbs, which keeps it consistent with
        // equals comparing limbs.
        return P.hashCode() ^ CloseUtils.hashLimbs(8, this.limbs);
    }

    @Override
    public final int getFieldSize() {
        // Reports the bit length of P, not of this element's value.
        return P.bitLength();
    }

    @Override
    public final ECFieldPoint sqrt() {
        int[] x = this.limbs;
        // Zero and one are their own square roots, so both return this without running the
        // exponent chain.
        if (!ECFieldPoint.isOneLimbs(x) && !ECFieldPoint.isZeroLimbs(x)) {
            int[] t1 = new int[8];
            // Treating squareTimes(n, a, b) as n repeated squarings and mulMod as a product, the
            // chain builds x^3 and then x^7 in t1, x^15 in t2, x^127 in t3, then x^(2^11-1),
            // x^(2^15-1), x^(2^30-1), x^(2^60-1), x^(2^120-1), x^(2^131-1), and finally
            // x^(2^251-1) in t1.
            RadixChecker.squareMod(x, t1);
            RadixChecker.mulMod(t1, x, t1);
            RadixChecker.squareMod(t1, t1);
            RadixChecker.mulMod(t1, x, t1);

            int[] t2 = new int[8];
            RadixChecker.squareMod(t1, t2);
            RadixChecker.mulMod(t2, x, t2);
            int[] t3 = new int[8];
            RadixChecker.squareTimes(3, t2, t3);
            RadixChecker.mulMod(t3, t1, t3);
            RadixChecker.squareTimes(4, t3, t1);
            RadixChecker.mulMod(t1, t2, t1);
            RadixChecker.squareTimes(4, t1, t3);
            RadixChecker.mulMod(t3, t2, t3);
            RadixChecker.squareTimes(15, t3, t2);
            RadixChecker.mulMod(t2, t3, t2);
            RadixChecker.squareTimes(30, t2, t3);
            RadixChecker.mulMod(t3, t2, t3);
            RadixChecker.squareTimes(60, t3, t2);
            RadixChecker.mulMod(t2, t3, t2);
            RadixChecker.squareTimes(11, t2, t3);
            RadixChecker.mulMod(t3, t1, t3);
            RadixChecker.squareTimes(120, t3, t1);
            RadixChecker.mulMod(t1, t2, t1);

            // One more squaring leaves the candidate x^(2^252-2) in t1, and t2 receives its square
            // for comparison with x.
            RadixChecker.squareMod(t1, t1);
            RadixChecker.squareMod(t1, t2);
            if (ECFieldPoint.equalLimbs(x, t2)) {
                return new Curve25519FieldElement(t1);
            }

            // The second candidate is the first times SQRT_MINUS_ONE; null is returned when
            // neither candidate squares to x.
            RadixChecker.mulMod(t1, SQRT_MINUS_ONE, t1);
            RadixChecker.squareMod(t1, t2);
            if (ECFieldPoint.equalLimbs(x, t2)) {
                return new Curve25519FieldElement(t1);
            }

            return null;
        }
        return this;
    }

    @Override
    public final ECFieldPoint squareRoot() {
        int[] result = new int[8];
        // Calls squareMod on this element's limbs and returns the squared value.
        RadixChecker.squareMod(this.limbs, result);
        return new Curve25519FieldElement(result);
    }

    @Override
    public final ECFieldPoint negate() {
        int[] result = new int[8];
        int[] x = this.limbs;
        // Computes PRIME minus x limb by limb through subtractLimbs.
        CodecSupport.subtractLimbs(RadixChecker.PRIME, x, result);
        return new Curve25519FieldElement(result);
    }

    /**
     * Stores the given array directly, with no range check and no copy, so the caller must pass
     * eight limbs below PRIME and must not change the array afterwards.
     */
    public Curve25519FieldElement(int[] limbs) {
        super(14);
        this.limbs = limbs;
    }

    /**
     * Leaves limbs null and passes the int unchanged to the superclass.
     */
    public Curve25519FieldElement(int type) {
        super(type);
    }
}
