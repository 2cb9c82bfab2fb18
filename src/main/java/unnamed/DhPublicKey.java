package unnamed;

import java.math.BigInteger;

/** A Diffie-Hellman public value y = g^x mod p in its group. */
public final class DhPublicKey extends BaseBlock {
    public final BigInteger publicValue;
    public final DhGroup parameters;

    public DhPublicKey(BigInteger publicValue, DhGroup parameters) {
        super(false);
        this.publicValue = publicValue;
        this.parameters = parameters;
    }
}
