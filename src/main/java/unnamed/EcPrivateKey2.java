package unnamed;

/** An EC public key: a point Q in its domain. */
public final class EcPrivateKey2 extends ParameterizedBase {
    public final ECPoint2 point;

    public EcPrivateKey2(ECPoint2 point, CurveParams params) {
        super(false, params);
        this.point = point.normalize();
    }
}
