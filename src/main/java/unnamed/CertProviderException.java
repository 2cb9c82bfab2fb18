package unnamed;

import java.security.cert.CertificateException;

/** The JCA provider a certificate needs is missing; underlying is the lookup failure. */
public final class CertProviderException extends CertificateException {
    public Throwable underlying;

    public CertProviderException(String message) {
        super(message);
    }

    @Override
    public Throwable getCause() {
        return underlying;
    }
}
