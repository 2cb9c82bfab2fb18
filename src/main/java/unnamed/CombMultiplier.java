/*
 * Multiplies an ECPoint2 by a scalar with bcprov's fixed-point comb method and wraps the resulting
 * point back into an ECPoint2.
 */
package unnamed;

import java.math.BigInteger;

import org.bouncycastle.math.ec.FixedPointCombMultiplier;

/** Fixed-point comb scalar multiplication, done by bcprov's FixedPointCombMultiplier. */
public final class CombMultiplier {
    public final int kind;

    public CombMultiplier(int kind) {
        this.kind = kind;
    }

    public ECPoint2 multiply(ECPoint2 p, BigInteger k) {
        // A new multiplier is built on every call, working on the wrapped bcprov point.
        return new ECPoint2(new FixedPointCombMultiplier().multiply(p.point, k));
    }
}
