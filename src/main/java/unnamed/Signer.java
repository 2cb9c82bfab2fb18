package unnamed;

import java.math.BigInteger;

/** A DSA-style signer: (r, s) signatures over a message digest. */
public interface Signer {
    void init(boolean forSigning, ParameterSpec parameters);

    BigInteger getOrder();

    BigInteger[] generateSignature(byte[] message);

    boolean verifySignature(BigInteger r, BigInteger s, byte[] message);
}
