/*
 * Socket adapter factory whose isSupported returns false for every socket, while create returns a
 * new BcAlpnConfigurator.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public final class SslSocketPolicy implements SocketAdapterFactory {

    @Override
    public final boolean isSupported(SSLSocket sslSocket) {
        boolean supported = TlsProviderSupport.supported;
        return false;
    }

    @Override
    public final SslSocketAdapter create(SSLSocket sslSocket) {
        return new BcAlpnConfigurator();
    }
}
