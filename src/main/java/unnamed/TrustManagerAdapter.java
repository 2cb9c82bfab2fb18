/*
 * Android TLS platform layer. At construction it collects, in order, the socket adapters that
 * report isAvailable. Later it hands each socket to the first adapter whose isSupported accepts
 * it, for both configuration and protocol selection. Certificate chain cleaning uses
 * X509TrustManagerExtensions when Android accepts the trust manager, and cleartext permission
 * follows NetworkSecurityPolicy.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class TrustManagerAdapter extends TlsPlatform {
    public final ArrayList trustManagers;
    /**
     * Same condition that decides whether the modern adapter is created, evaluated once when the
     * class initializes.
     */
    public static final boolean ENABLED =
        NetworkHelper.getPlatformTrustManager() && Build.VERSION.SDK_INT >= 29;

    public TrustManagerAdapter() {
        ModernSocketAdapter platformTrustManager;
        // The modern adapter is built only when getPlatformTrustManager returns true and the
        // device runs API 29 or later; otherwise its slot is null.
        if (NetworkHelper.getPlatformTrustManager()
            && Build.VERSION.SDK_INT >= 29) {
            platformTrustManager = new ModernSocketAdapter();
        } else {
            platformTrustManager = null;
        }

        TlsSocketAdapter adapter =
            new LazySocketAdapter(ProviderSocketAdapter.FACTORY);
        TlsSocketAdapter adapter2 =
            new LazySocketAdapter(PlatformSocketAdapter.FACTORY);
        TlsSocketAdapter adapter3 =
            new LazySocketAdapter(BcAlpnConfigurator.FACTORY);

        // Order sets priority: the modern adapter is tried first, then the provider, platform and
        // Bc adapters, each a LazySocketAdapter around its factory.
        TlsSocketAdapter[] adapters = new TlsSocketAdapter[4];
        adapters[0] = platformTrustManager;
        adapters[1] = adapter;
        adapters[2] = adapter2;
        adapters[3] = adapter3;
        // The list from nonNullList is filtered by isAvailable once, so an adapter that is
        // unavailable now is never tried later.
        ArrayList candidates = ExceptionUtils.nonNullList(adapters);
        ArrayList available = new ArrayList();
        Iterator iterator = candidates.iterator();
        while (iterator.hasNext()) {
            Object entry = iterator.next();
            if (((TlsSocketAdapter) entry).isAvailable()) {
                available.add(entry);
            }
        }

        this.trustManagers = available;
    }

    @Override
    public final StringUtils buildChainCleaner(X509TrustManager x509TrustManager) {
        x509TrustManager.getClass();
        TrustManagerAdapter2 androidCertificateChainCleaner;
        X509TrustManagerExtensions extensions;
        try {
            // The constructor throws IllegalArgumentException for trust manager types Android does
            // not support, and that case falls back to the superclass cleaner.
            extensions = new X509TrustManagerExtensions(x509TrustManager);
        } catch (IllegalArgumentException unused) {
            extensions = null;
        }
        if (extensions != null) {
            androidCertificateChainCleaner =
                new TrustManagerAdapter2(x509TrustManager, extensions);
        } else {
            androidCertificateChainCleaner = null;
        }
        if (androidCertificateChainCleaner != null) {
            return androidCertificateChainCleaner;
        }
        return super.buildChainCleaner(x509TrustManager);
    }

    @Override
    public final void configureTls(SSLSocket sslSocket, String serverName, List protocols)
            throws IOException, NoSuchMethodException {
        protocols.getClass();
        ArrayList adapters = this.trustManagers;

        TlsSocketAdapter adapter2 = null;
        Iterator iterator = adapters.iterator();
        while (iterator.hasNext()) {
            Object next2 = iterator.next();

            TlsSocketAdapter adapter = (TlsSocketAdapter) next2;
            if (adapter.isSupported(sslSocket)) {
                adapter2 = adapter;
                break;
            }
        }

        // When no adapter supports the socket, it is left unconfigured and no error is raised.
        if (adapter2 != null) {
            adapter2.configure(sslSocket, serverName, protocols);
        }
    }

    @Override
    public final String selectProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
        ArrayList trustManagers = this.trustManagers;
        Iterator iterator = trustManagers.iterator();

        TlsSocketAdapter adapter = null;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            TlsSocketAdapter candidate = (TlsSocketAdapter) next;
            if (candidate.isSupported(sslSocket)) {
                adapter = candidate;
                break;
            }
        }

        if (adapter != null) {
            return adapter.selectProtocol(sslSocket);
        }

        // Null means no adapter supports the socket, so no protocol is reported.
        return null;
    }

    @Override
    public final boolean isCleartextTrafficPermitted2(String hostname) {
        // A null hostname throws NullPointerException before the policy lookup.
        hostname.getClass();
        NetworkSecurityPolicy networkSecurityPolicy =
            NetworkSecurityPolicy.getInstance();
        return networkSecurityPolicy.isCleartextTrafficPermitted(hostname);
    }
}
