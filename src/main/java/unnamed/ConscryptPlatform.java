/*
 * Provides TLS through a Conscrypt provider. Socket setup turns on session tickets and ALPN, SSL
 * contexts come from this instance's provider, and the default trust manager comes from the system
 * trust store. The static flag records once, when the class loads, whether Conscrypt is usable.
 * The constructor calls Conscrypt.newProvider() directly.
 */
package unnamed;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.conscrypt.Conscrypt;

/**
 * 基于 Conscrypt 的 TLS 平台实现。
 */
public final class ConscryptPlatform extends PlatformBase {
    public static final boolean conscryptAvailable;
    public final Provider provider;

    public ConscryptPlatform() {
        Provider newProvider = Conscrypt.newProvider();
        this.provider = newProvider;
    }

    static {
        boolean z;
        try {
            // Class.forName with initialize=false only tests that the class is present; a missing
            // library ends in the catch and leaves the flag false.
            Class.forName("org.conscrypt.Conscrypt$Version", false, ConscryptProbe.class.getClassLoader());
            z = Conscrypt.isAvailable() && ConscryptProbe.isSupported();
        } catch (NoClassDefFoundError | ClassNotFoundException unused) {
            z = false;
        }
        conscryptAvailable = z;
    }

    @Override // unnamed.PlatformBase
    public final void configureTls(SSLSocket socket, String hostname, List list) {
        // Sockets not created by Conscrypt are left untouched.
        if (Conscrypt.isConscrypt(socket)) {
            Conscrypt.setUseSessionTickets(socket, true);
            ArrayList arrayList = new ArrayList();
            for (Object obj : list) {
                // HTTP_1_0 is dropped, so the advertised ALPN list holds the wire names of the
                // remaining protocols in the caller's order.
                if (((Protocol) obj) != Protocol.HTTP_1_0) {
                    arrayList.add(obj);
                }
            }
            ArrayList arrayList2 = new ArrayList(CollectionSizes.capacityFor(arrayList, 10));
            for (Object obj : arrayList) {
                arrayList2.add(((Protocol) obj).wireName);
            }
            Conscrypt.setApplicationProtocols(socket, (String[]) arrayList2.toArray(new String[0]));
        }
    }

    @Override
    public final String selectProtocol(SSLSocket socket) {
        // Returns the ALPN protocol agreed in the handshake, or null for a socket not made by
        // Conscrypt.
        return Conscrypt.isConscrypt(socket) ? Conscrypt.getApplicationProtocol(socket) : null;
    }

    @Override
    public final SSLContext newSslContext() throws NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS", this.provider);
        return sslContext;
    }

    @Override
    public final SSLSocketFactory newSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = newSslContext();
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the context use its default source.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory factory = sslContext.getSocketFactory();
            return factory;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length == 1 && (trustManagers[0] instanceof X509TrustManager)) {
                TrustManager trustManager = trustManagers[0];
                X509TrustManager x509TrustManager2 = (X509TrustManager) trustManager;
                return x509TrustManager2;
            }
            String string = Arrays.toString(trustManagers);
            ErrorLogger.report("Unexpected default trust managers: ".concat(string));
            // Any result other than exactly one X509TrustManager is reported and yields null
            // instead of an exception.
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** 原样抛出受检异常，不做包装。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception escapes without being
        // declared; the RuntimeException return type lets callers write throw sneakyThrow(th) to
        // satisfy the compiler.
        throw (T) thrown;
    }
}
