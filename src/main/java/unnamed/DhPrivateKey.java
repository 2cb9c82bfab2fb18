package unnamed;

import java.math.BigInteger;

/** A Diffie-Hellman private exponent x in its group. */
public final class DhPrivateKey extends BaseBlock {
    public final BigInteger privateValue;
    public final DhGroup parameters;

    public DhPrivateKey(BigInteger privateValue, DhGroup parameters) {
        super(true);
        this.privateValue = privateValue;
        this.parameters = parameters;
    }
}
