package unnamed;

/** The PAKE start request (message 1): the peer's version range and operation type. */
public final class PakeParams {
    public final Object minPoint;
    public final Object maxPoint;
    public final int type;

    public PakeParams(EcPoint minPoint, EcPoint maxPoint, int type) {
        this.minPoint = minPoint;
        this.maxPoint = maxPoint;
        this.type = type;
    }
}
