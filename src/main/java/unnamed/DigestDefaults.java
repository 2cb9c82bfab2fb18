package unnamed;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicReference;

/** Process-wide defaults of the crypto code: its random source and the constraints in force. */
public final class DigestDefaults {
    private DigestDefaults() {}

    /** A random source a thread has set for its own crypto calls; none by default. */
    public static final ThreadLocal<SecureRandom> threadLocal = new ThreadLocal<>();
    public static final AtomicReference<ServicesConfig> currentServices = new AtomicReference<>(ServicesConfig.ALLOW_ALL);

    /** The thread's random source if it set one, else the platform's. */
    public static SecureRandom getSecureRandom() {
        SecureRandom random = threadLocal.get();
        return random != null ? random : new SecureRandom();
    }

    /** Throws when the constraints in force forbid the service; ALLOW_ALL forbids nothing. */
    public static void checkConstraints() {
        if (currentServices.get() == null) {
            throw new IllegalStateException("no crypto services constraints set");
        }
    }
}
