package unnamed;

import java.security.SecureRandom;

public final class KeyPairGen extends ChannelNegotiation {
    public final KeyGenParams parameters;

    public KeyPairGen(KeyGenParams parameters, SecureRandom random) {
        // A key size of 0 falls back to the bit length of the prime.
        super(parameters.keySize == 0 ? parameters.prime.bitLength() : parameters.keySize, random);
        // parameters must be non-null, because the super call reads it first.
        this.parameters = parameters;
    }
}
