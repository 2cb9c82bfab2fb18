package unnamed;

import java.security.SecureRandom;

/** What every key generator is set up with: the random source it draws from. */
public class KeyGenSettings {
    public final SecureRandom random;

    public KeyGenSettings(SecureRandom random) {
        this.random = random;
    }
}
