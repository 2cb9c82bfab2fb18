package unnamed;

/** The STS start request (message 17): version range, operation type, challenge and X25519 key. */
public final class StsRequest {
    public final Object minPoint;
    public final Object maxPoint;
    public final int type;
    public final Object challenge;
    public final Object epk;

    public StsRequest(EcPoint minPoint, EcPoint maxPoint, int type, byte[] challenge, byte[] epk) {
        this.minPoint = minPoint;
        this.maxPoint = maxPoint;
        this.type = type;
        this.challenge = challenge;
        this.epk = epk;
    }
}
