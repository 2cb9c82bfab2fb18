/*
 * Private key whose scalar must be non-null and lie in [1, n − 1], where n is the order of the
 * given curve parameters; construction fails otherwise.
 */
package unnamed;

import java.math.BigInteger;

public final class EcPrivateKey extends ParameterizedBase {
    public final BigInteger scalar;

    public EcPrivateKey(BigInteger scalar, CurveParams params) {
        super(true, params);

        if (scalar == null) {
            Logger2.nullArgument("Scalar cannot be null");
            throw null;
        }
        if (scalar.compareTo(BigConstants.ONE) < 0 || scalar.compareTo(params.order) >= 0) {
            Logger2.illegalArgument("Scalar is not in the interval [1, n - 1]");
            throw null;
        }
        this.scalar = scalar;
    }
}
