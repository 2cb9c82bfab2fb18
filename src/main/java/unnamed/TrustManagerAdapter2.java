/*
 * Verifies a server certificate chain for a hostname through Android's X509TrustManagerExtensions
 * and returns the chain that the platform built and trusts. Two adapters are equal when they wrap
 * the same trust manager instance, which matches hashCode, as that uses the instance's identity
 * hash.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public final class TrustManagerAdapter2 extends HttpSupport {
    public final X509TrustManager trustManager;
    public final X509TrustManagerExtensions extensions;

    public TrustManagerAdapter2(X509TrustManager trustManager, X509TrustManagerExtensions extensions) {
        this.trustManager = trustManager;
        this.extensions = extensions;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof TrustManagerAdapter2) && ((TrustManagerAdapter2) obj).trustManager == this.trustManager;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(this.trustManager);
    }

    @Override
    public final List clean(String hostname, List chain) {
        // The chain is checked with auth type "RSA" and the hostname. A CertificateException
        // becomes an SSLPeerUnverifiedException with the original as its cause, thrown unchecked.
        X509Certificate[] certificates = (X509Certificate[]) chain.toArray(new X509Certificate[0]);
        try {
            List<X509Certificate> trusted = this.extensions.checkServerTrusted(certificates, "RSA", hostname);
            return trusted;
        } catch (CertificateException e) {
            SSLPeerUnverifiedException exception = new SSLPeerUnverifiedException(e.getMessage());
            exception.initCause(e);
            throw sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
