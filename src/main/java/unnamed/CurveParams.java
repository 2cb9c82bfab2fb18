package unnamed;

import java.math.BigInteger;

/** EC domain parameters: the curve, its base point and the base point's order. */
public final class CurveParams {
    public final Curve curve;
    public final ECPoint2 basePoint;
    public final BigInteger order;

    public CurveParams(Curve curve, ECPoint2 basePoint, BigInteger order) {
        this.curve = curve;
        this.basePoint = basePoint.normalize();
        this.order = order;
    }
}
