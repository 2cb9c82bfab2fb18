package unnamed;

import java.math.BigInteger;

/** A DSA signing key: the private value x over its group (p, q, g). */
public final class PublicKeyHolder extends EncodableHolder {
    public final BigInteger key;

    public PublicKeyHolder(BigInteger key, BigIntTriple params) {
        super(params, true);
        this.key = key;
    }
}
