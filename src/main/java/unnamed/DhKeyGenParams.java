package unnamed;

import java.security.SecureRandom;

/** Diffie-Hellman key generation in one group. */
public final class DhKeyGenParams extends KeyGenSettings {
    public final DhGroup group;

    public DhKeyGenParams(SecureRandom random, DhGroup group) {
        super(random);
        this.group = group;
    }
}
