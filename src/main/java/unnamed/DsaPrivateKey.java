package unnamed;

import java.math.BigInteger;

/** A DSA-type private key x; value holds the group (p, q, g). */
public final class DsaPrivateKey extends EncodableHolder {
    public final BigInteger privateValue;

    public DsaPrivateKey(BigInteger privateValue, BigIntTriple2 params) {
        super(params, true);
        this.privateValue = privateValue;
    }
}
