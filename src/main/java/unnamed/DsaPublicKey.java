package unnamed;

import java.math.BigInteger;

/** A DSA-type public key y; value holds the group (p, q, g). */
public final class DsaPublicKey extends EncodableHolder {
    public final BigInteger publicValue;

    public DsaPublicKey(BigInteger publicValue, BigIntTriple2 params) {
        super(params, false);
        this.publicValue = publicValue;
    }
}
