package unnamed;

import java.security.SecureRandom;

/** The random source of the group creator (network names, passphrases). */
public final class PacketDecompiler {
    public final SecureRandom random;

    public PacketDecompiler(SecureRandom random) {
        this.random = random;
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
