/*
 * Binary-field elliptic curve of field size 571. It builds Field571Element and Field571Point
 * objects and packs points into a Field571LookupTable. The table reserves 9 longs per coordinate,
 * so each point takes 18. Only coordinate system 6 is supported, and the curve reports itself as
 * non-Koblitz.
 */
package unnamed;

import java.math.BigInteger;

public final class Gf2m571Curve extends BinaryCurve {
    public static final ECFieldPoint[] DEFAULT_PRECOMP = new ECFieldPoint[]{new Field571Element(BigConstants.ONE)};
    public static final Field571Element GENERATOR = new Field571Element(new BigInteger(1, Hex.decodeAll("02F40E7E2221F295DE297117B7F3D62F5C6A97FFCB8CEFF1CD6BA8CE4A9A18AD84FFABBD8EFA59332BE7AD6756A66E294AFD185A78FF12AA520E4DE739BACA0C7FFEFF7F2955727A")));
    public static final Field571Element normalizedGenerator = (Field571Element) GENERATOR.normalize();
    /**
     * Point built with null coordinates; getInfinity returns this same instance on every call.
     */
    public final Field571Point precompInfo = new Field571Point(this, null, null, 18);

    @Override
    public final Curve cloneCurve() {
        // Returns a fresh curve built from the same constants rather than copying this instance's
        // state.
        return new Gf2m571Curve();
    }

    @Override
    public final RadixChecker createLookupTable(ECPoint2[] points, int len) {
        // Layout per point i: x words start at 18*i and y words at 18*i+9. Three points need 54
        // longs, and the last y starts at 45.
        long[] table = new long[len * 18];
        int offset = 0;
        for (int i = 0; i < len; i++) {
            ECPoint2 point = points[i];
            MathUtils.copyWords(offset, ((Field571Element) point.x).words, table);
            MathUtils.copyWords(offset + 9, ((Field571Element) point.y).words, table);
            offset += 18;
        }
        return new Field571LookupTable(this, len, table, 1);
    }

    @Override
    public final ECPoint2 createPoint(ECFieldPoint x, ECFieldPoint y) {
        return new Field571Point(this, x, y, 18);
    }

    @Override
    public final ECPoint2 createPointWithZs(ECFieldPoint x, ECFieldPoint y, ECFieldPoint[] zs) {
        return new Field571Point(this, x, y, zs, 18);
    }

    @Override
    public final ECFieldPoint fromBigInteger(BigInteger bigInteger) {
        return new Field571Element(bigInteger);
    }

    @Override
    public final int getFieldSize() {
        return 571;
    }

    @Override
    public final ECPoint2 getInfinity() {
        return this.precompInfo;
    }

    @Override
    public final boolean supportsCoordinateSystem(int coord) {
        return coord == 6;
    }

    @Override
    public final boolean isKoblitz() {
        return false;
    }

    public Gf2m571Curve() {
        super(571, 2, 5, 10);
        // Coefficient A is 1 and the cofactor is 2; the order bytes are read as an unsigned
        // big-endian value.
        this.coefficientA = new Field571Element(BigInteger.valueOf(1));
        this.coefficientB = GENERATOR;
        this.order = new BigInteger(1, Hex.decodeAll("03FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE661CE18FF55987308059B186823851EC7DD9CA1161DE93D5174D66E8382E9BB2FE84E47"));
        this.cofactor = BigInteger.valueOf(2);
        this.coordinateSystem = 6;
    }
}
