/*
 * RSA key parameters that add a modulus to the wrapped key state. equals requires an RsaKeyParams
 * with an equal modulus and then defers to the superclass check; hashCode uses only the modulus,
 * so equal objects get equal hashes.
 */
package unnamed;

import java.math.BigInteger;

public final class RsaKeyParams
        extends ValueWrapper {
    public final BigInteger value2;

    public RsaKeyParams(BigInteger modulus, KeyParameters context) {
        super(true, context);
        value2 = modulus;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof RsaKeyParams)) {
            return false;
        }

        RsaKeyParams kp = (RsaKeyParams) o;

        if (!kp.value2.equals(value2)) {
            return false;
        }

        return super.equals(o);
    }

    @Override
    public final int hashCode() {
        return value2.hashCode();
    }
}
