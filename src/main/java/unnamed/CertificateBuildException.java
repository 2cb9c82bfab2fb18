/*
 * Checked exception that pairs a message with a GeneralSecurityException, which it keeps in a
 * public field.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class CertificateBuildException extends Exception {
    public final GeneralSecurityException cause;

    public CertificateBuildException(String message, GeneralSecurityException cause) {
        super(message);
        this.cause = cause;
    }

    /**
     * Returns that field as the cause, because super is given only the message.
     */
    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
