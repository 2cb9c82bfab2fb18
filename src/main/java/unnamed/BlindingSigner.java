package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

/** Makes the per-signature nonce k of a DSA-type signer, randomly or from key and message. */
public interface BlindingSigner {
    /** True when k comes from the key and message (RFC 6979) rather than from a random source. */
    boolean isDeterministic();

    void initRandom(BigInteger order, SecureRandom random);

    void initDeterministic(BigInteger order, BigInteger privateKey, byte[] message);

    /** The next k in [1, order - 1]. */
    BigInteger nextK();
}
