package unnamed;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECLookupTable;
import org.bouncycastle.math.ec.ECPoint;

/** An elliptic curve; bcprov's ECCurve does the work. */
public final class Curve {
    public final ECCurve curve;
    public final BigInteger cofactor;
    /** ECCurve.COORD_* of the curve's points. */
    public final int coordinateSystem;

    public Curve(ECCurve curve) {
        this.curve = curve;
        this.cofactor = curve.getCofactor();
        this.coordinateSystem = curve.getCoordinateSystem();
    }

    public int fieldSize() {
        return curve.getFieldSize();
    }

    public ECPoint2 decodePoint(byte[] encoded) {
        return new ECPoint2(curve.decodePoint(encoded));
    }

    public boolean isValidFieldElement(BigInteger value) {
        return curve.isValidFieldElement(value);
    }

    public ECFieldElement fromBigInteger(BigInteger value) {
        return curve.fromBigInteger(value);
    }

    /** Normalizes points[off..off+len) in one batch, replacing them in the array; iso may be null. */
    public void normalizeAll(ECPoint2[] points, int off, int len, ECFieldElement iso) {
        ECPoint[] raw = new ECPoint[len];
        for (int i = 0; i < len; i++) {
            raw[i] = points[off + i].point;
        }
        curve.normalizeAll(raw, 0, len, iso);
        for (int i = 0; i < len; i++) {
            points[off + i] = new ECPoint2(raw[i]);
        }
    }

    /** A table of the first len points whose lookups take the same time for every index. */
    public ECLookupTable createLookupTable(ECPoint2[] points, int len) {
        ECPoint[] raw = new ECPoint[len];
        for (int i = 0; i < len; i++) {
            raw[i] = points[i].point;
        }
        return curve.createCacheSafeLookupTable(raw, 0, len);
    }
}
