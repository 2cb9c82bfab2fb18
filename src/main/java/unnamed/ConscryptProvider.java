/*
 * Adapter factory that claims an SSL socket only when Conscrypt is available and the socket is a
 * Conscrypt socket. For such sockets it hands out a new PlatformSocketAdapter.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

public final class ConscryptProvider implements SocketAdapterFactory {
    @Override
    public final boolean isSupported(SSLSocket socket) {
        return ConscryptPlatform.conscryptAvailable && Conscrypt.isConscrypt(socket);
    }

    @Override
    public final TlsSocketAdapter newSocketAdapter(SSLSocket socket) {
        return new PlatformSocketAdapter();
    }
}
