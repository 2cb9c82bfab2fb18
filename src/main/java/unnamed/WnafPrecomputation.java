package unnamed;

/** A point's wNAF table: odd multiples, their negations, twice the point and the window width. */
public final class WnafPrecomputation implements PrecomputationInfo {
    public ECPoint2[] points;
    public ECPoint2[] negatedPoints;
    public ECPoint2 doubled;
    public int width = -1;
    /** Reuses left before the table may be widened. */
    public int promotionCountdown = 4;
}
