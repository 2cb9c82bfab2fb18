package unnamed;

import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/** An elliptic-curve point; the arithmetic is bcprov's ECPoint, held in point. */
public final class ECPoint2 {
    public final ECPoint point;
    public final Curve curve;
    /** The raw X coordinate: affine only after normalize. */
    public final ECFieldElement x;

    public ECPoint2(ECPoint point) {
        this.point = point;
        this.curve = point.getCurve() == null ? null : new Curve(point.getCurve());
        this.x = point.getXCoord();
    }

    public ECPoint2 normalize() {
        return new ECPoint2(point.normalize());
    }

    /** Throws unless the point is in affine form, so x is its affine X. */
    public void checkNormalized() {
        if (!point.isNormalized()) {
            throw new IllegalStateException("point not in normal form");
        }
    }

    public boolean isInfinity() {
        return point.isInfinity();
    }

    public ECFieldElement getZ() {
        return point.getZCoord(0);
    }

    public ECPoint2 add(ECPoint2 other) {
        return new ECPoint2(point.add(other.point));
    }

    public ECPoint2 subtract(ECPoint2 other) {
        return new ECPoint2(point.subtract(other.point));
    }

    public ECPoint2 negate() {
        return new ECPoint2(point.negate());
    }

    /** 2^e times this point. */
    public ECPoint2 timesPow2(int e) {
        return new ECPoint2(point.timesPow2(e));
    }

    /** The image under an endomorphism map that scales X by scale. */
    public ECPoint2 mapToCurve(ECFieldElement scale) {
        return new ECPoint2(point.scaleX(scale));
    }

    public byte[] getEncoded(boolean compressed) {
        return point.getEncoded(compressed);
    }
}
