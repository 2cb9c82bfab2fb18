package unnamed;

import org.bouncycastle.math.ec.ECLookupTable;

/** A fixed-point comb table: the lookup table, the offset point and the comb width. */
public final class CombPrecomputation implements PrecomputationInfo {
    public ECPoint2 offset;
    public ECLookupTable lookupTable;
    public int width = -1;
}
