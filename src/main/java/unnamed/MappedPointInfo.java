package unnamed;

/** A point's image under an endomorphism, cached with the binding that made it. */
public final class MappedPointInfo implements PrecomputationInfo {
    public CurveBinding source;
    public ECPoint2 point;
}
