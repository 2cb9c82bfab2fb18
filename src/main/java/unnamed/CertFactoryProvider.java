package unnamed;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/** Makes X.509 certificate factories, from a named JCA provider or else the default one. */
public final class CertFactoryProvider {
    public final String providerName;

    public CertFactoryProvider(String providerName) {
        this.providerName = providerName;
    }

    public CertificateFactory certificateFactory() throws CertificateException, NoSuchProviderException {
        return providerName == null ? CertificateFactory.getInstance("X.509")
                : CertificateFactory.getInstance("X.509", providerName);
    }
}
