/*
 * Wraps a SocketAdapterFactory as a TlsSocketAdapter that builds the real adapter lazily, from the
 * first socket the factory supports, and forwards configure and selectProtocol to it. Once built,
 * the delegate is cached and reused for every later socket. Until then, a socket the factory does
 * not support makes configure do nothing and selectProtocol return null. isAvailable always
 * reports true.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class DelegatingProvider implements TlsSocketAdapter {
    public TlsSocketAdapter delegate;
    public final SocketAdapterFactory config;

    public DelegatingProvider(SocketAdapterFactory factory) {
        this.config = factory;
    }

    @Override
    public final boolean isSupported(SSLSocket socket) {
        return this.config.isSupported(socket);
    }

    @Override
    public final String selectProtocol(SSLSocket socket) throws NoSuchMethodException {
        TlsSocketAdapter resolvedDelegate = resolveDelegate(socket);
        if (resolvedDelegate != null) {
            return resolvedDelegate.selectProtocol(socket);
        }
        return null;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final void configure(SSLSocket socket, String hostname, List protocols) throws IOException, NoSuchMethodException {
        // Throws NullPointerException for a null protocols list before any delegate is built.
        protocols.getClass();
        TlsSocketAdapter resolvedDelegate = resolveDelegate(socket);
        if (resolvedDelegate != null) {
            resolvedDelegate.configure(socket, hostname, protocols);
        }
    }

    /**
     * The method is synchronized so two threads cannot both build a delegate. The factory is
     * consulted only while none exists, so later sockets of another kind still get the first
     * delegate.
     */
    public final synchronized TlsSocketAdapter resolveDelegate(SSLSocket socket) throws NoSuchMethodException {
        if (this.delegate == null && this.config.isSupported(socket)) {
            this.delegate = this.config.create(socket);
        }
        return this.delegate;
    }
}
