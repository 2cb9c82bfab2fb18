package unnamed;

import java.math.BigInteger;

/** A DSA verifying key: the public value y = g^x mod p over its group (p, q, g). */
public final class PrivateKeyHolder extends EncodableHolder {
    public final BigInteger key;

    public PrivateKeyHolder(BigInteger key, BigIntTriple params) {
        super(params, false);
        this.key = key;
    }
}
