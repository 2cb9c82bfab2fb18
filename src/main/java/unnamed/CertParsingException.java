package unnamed;

import java.security.cert.CertificateParsingException;

/** A certificate that could not be parsed; underlying is what went wrong. */
public final class CertParsingException extends CertificateParsingException {
    public Throwable underlying;

    public CertParsingException(String message) {
        super(message);
    }

    @Override
    public Throwable getCause() {
        return underlying;
    }
}
