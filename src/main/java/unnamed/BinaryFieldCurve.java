/*
 * Defines an elliptic curve over the prime field whose modulus comes from PrimeFieldElement, with
 * coefficients a = 0 and b = 7 and cofactor 1, and creates its points, field elements and packed
 * point tables. Field elements are held as five 32-bit words, so a batch table stores each point's
 * x and y words back to back. Random field elements are drawn five words at a time until a value
 * is below the prime and not zero. Every point, including the point at infinity with null
 * coordinates, is a CurvePoint carrying the trailing argument 4.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class BinaryFieldCurve extends AbstractBinaryCurve {

    public static final BigInteger fieldPrime = PrimeFieldElement.MODULUS;

    public static final ECFieldPoint[] affineZs = {new PrimeFieldElement(BigConstants.ONE)};

    public final CurvePoint infinity;

    public BinaryFieldCurve() {
        super(fieldPrime);
        // Built once per curve instance; getInfinity hands back this same object each time.
        this.infinity = new CurvePoint(this, null, null, 4);
        this.coefficientA = new PrimeFieldElement(BigConstants.ZERO);
        this.coefficientB = new PrimeFieldElement(BigInteger.valueOf(7));
        // Signum 1 makes the order a non-negative number read from the decoded bytes.
        this.order = new BigInteger(1, u10.c("0100000000000000000001B8FA16DFAB9ACA16B6B3"));
        this.cofactor = BigInteger.valueOf(1);
        // Matches supportsCoordinate, which accepts only 2.
        this.coord = 2;
    }

    @Override
    public final Curve newCurve() {
        return new BinaryFieldCurve();
    }

    @Override
    public final int getFieldSize() {
        // The size in bits, not bytes, of the field modulus.
        return fieldPrime.bitLength();
    }

    @Override
    public final ECFieldPoint fromBigInteger(BigInteger value) {
        return new PrimeFieldElement(value);
    }

    @Override
    public final ECPoint2 getInfinity() {
        return this.infinity;
    }

    @Override
    public final RadixChecker createBatch(ECPoint2[] points, int len) {
        // Each point takes ten words: five for x, then five for y.
        int[] table = new int[(len * 10)];
        int pos = 0;
        for (int index = 0; index < len; index++) {
            ECPoint2 point = points[index];
            // The casts require every point to have PrimeFieldElement coordinates, or a
            // ClassCastException is thrown. With len 3 the table has 30 ints: point 1 puts x in
            // 10..14 and y in 15..19.
            BluetoothAddressStore.copyWords(pos, ((PrimeFieldElement) point.x).limbs, table);
            BluetoothAddressStore.copyWords(pos + 5, ((PrimeFieldElement) point.y).limbs, table);
            pos += 10;
        }
        return new PointTable(this, len, table, 3);
    }

    @Override
    public final ECPoint2 createPoint(ECFieldPoint x, ECFieldPoint y) {
        return new CurvePoint(this, x, y, 4);
    }

    @Override
    public final ECPoint2 createPointWithZs(ECFieldPoint x, ECFieldPoint y, ECFieldPoint[] zs) {
        return new CurvePoint(this, x, y, zs, 4);
    }

    @Override
    public final ECFieldPoint createRandomPoint(SecureRandom secureRandom) {
        int[] words = new int[5];
        while (true) {
            byte[] bytes = new byte[20];
            do {
                secureRandom.nextBytes(bytes);
                MathUtils.unpackInts(bytes, 0, words, 0, 5);
            } while (BluetoothAddressStore.lessThan(5, words, ECFieldPoint.PRIME_WORDS) == 0);
            boolean nonZero = true;
            // bits becomes the OR of all five words, and it is zero only when every word is zero.
            int bits = 0;
            for (int index = 0; index < 5; index++) {
                bits |= words[index];
            }
            // Draw again when every word is zero.
            if (((bits >>> 1) | (bits & 1)) - 1 >> 31 != 0) {
                nonZero = false;
            }
            if (nonZero) {
                return new PrimeFieldElement(words);
            }
        }
    }

    @Override
    public final boolean supportsCoordinate(int i) {
        return i == 2;
    }
}
