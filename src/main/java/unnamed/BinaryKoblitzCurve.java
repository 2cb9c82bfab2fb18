/*
 * Sets up a curve over the prime of Fp192FieldElement with a = 0, b = 3, a hex-given group order
 * and cofactor 1. Its field elements are Fp192FieldElement values stored as six 32-bit words, so
 * point construction, lookup tables and random sampling all work on that six-word layout. Only
 * coordinate system 2 is supported, and each curve instance creates one shared infinity point.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public final class BinaryKoblitzCurve extends AbstractBinaryCurve {

    public static final BigInteger ORDER = Fp192FieldElement.PRIME;

    public final CurvePoint infinityPoint;

    public static final ECFieldPoint[] precomputed = {new Fp192FieldElement(BigConstants.ONE)};

    public BinaryKoblitzCurve() {
        super(ORDER);
        // The point at infinity carries null coordinates, and getInfinity hands back this one
        // instance.
        this.infinityPoint = new CurvePoint(this, null, null, 7);
        this.coefficientA = new Fp192FieldElement(BigConstants.ZERO);
        this.coefficientB = new Fp192FieldElement(BigInteger.valueOf(3L));
        // The order is read from the hex text as an unsigned big-endian value.
        this.order = new BigInteger(1, Hex.decodeAll("FFFFFFFFFFFFFFFFFFFFFFFE26F2FC170F69466A74DEFD8D"));
        this.cofactor = BigInteger.valueOf(1L);
        this.coordinateSystem = 2;
    }

    @Override // unnamed.Curve
    public final Curve cloneCurve() {
        return new BinaryKoblitzCurve();
    }

    @Override // unnamed.Curve
    public final RadixChecker createLookupTable(ECPoint2[] points, int count) {
        // Each point takes 12 ints, with x in the first six and y in the next six. For 3 points
        // the table is 36 ints, and point 1 sits at 12..17 (x) and 18..23 (y).
        int[] table = new int[count * 12];
        int offset = 0;
        for (int index = 0; index < count; index++) {
            ECPoint2 point = points[index];
            BluetoothSupport.copyInts(offset, ((Fp192FieldElement) point.x).value, table);
            BluetoothSupport.copyInts(offset + 6, ((Fp192FieldElement) point.y).value, table);
            offset += 12;
        }
        return new PointLookupTable(this, count, table, 6);
    }

    @Override // unnamed.Curve
    public final ECPoint2 createRawPoint(ECFieldPoint t1, ECFieldPoint t2) {
        return new CurvePoint(this, t1, t2, 7);
    }

    @Override // unnamed.Curve
    public final ECPoint2 createRawPoint(ECFieldPoint t1, ECFieldPoint t2, ECFieldPoint[] registers) {
        return new CurvePoint(this, t1, t2, registers, 7);
    }

    @Override // unnamed.AbstractBinaryCurve
    public final ECFieldPoint fromBigInteger(BigInteger value) {
        return new Fp192FieldElement(value);
    }

    @Override // unnamed.AbstractBinaryCurve
    public final int getFieldSize() {
        return ORDER.bitLength();
    }

    @Override // unnamed.AbstractBinaryCurve
    public final ECPoint2 getInfinity() {
        return this.infinityPoint;
    }

    @Override // unnamed.AbstractBinaryCurve
    public final boolean supportsCoordinateSystem(int coordinateSystem) {
        return coordinateSystem == 2;
    }

    @Override // unnamed.AbstractBinaryCurve
    public final ECFieldPoint randomFieldElement(SecureRandom secureRandom) {
        // Rejection sampling: 24 random bytes fill six words, which are redrawn while
        // BluetoothAddressStore.lessThan returns 0 against RadixChecker.FIELD_PRIME. The outer
        // loop then redraws if all six words are zero.
        int[] words = new int[6];
        int combined;
        do {
            byte[] bytes = new byte[24];
            do {
                secureRandom.nextBytes(bytes);
                MathUtils.toInts(bytes, 0, words, 0, 6);
            } while (BluetoothAddressStore.lessThan(6, words, RadixChecker.FIELD_PRIME) == 0);
            int index = 0;
            combined = 0;
            while (index < 6) {
                combined |= words[index];
                index++;
            }
        } while (((combined & 1) | (combined >>> 1)) - 1 >> 31 != 0);
        return new Fp192FieldElement(words);
    }
}
