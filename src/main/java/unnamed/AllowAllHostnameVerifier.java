/*
 * Conscrypt hostname verifier whose verify returns true for any certificate chain, host name and
 * session; INSTANCE is one shared object for all callers.
 */
package unnamed;

import java.security.cert.X509Certificate;
import javax.net.ssl.SSLSession;
import org.conscrypt.ConscryptHostnameVerifier;

public final class AllowAllHostnameVerifier implements ConscryptHostnameVerifier {
    public static final AllowAllHostnameVerifier INSTANCE = new AllowAllHostnameVerifier();

    /** Accepts every host name, as the class name says. */
    @Override
    public boolean verify(X509Certificate[] certificates, String hostname, SSLSession session) {
        return true;
    }
}
