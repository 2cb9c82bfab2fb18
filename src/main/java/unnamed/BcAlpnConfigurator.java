/*
 * Adapts Bouncy Castle JSSE sockets to TlsSocketAdapter for ALPN. It reads the negotiated
 * application protocol from a BCSSLSocket and, for a socket that isSupported accepts, writes the
 * offered protocol names into the socket's parameters. Availability follows
 * BouncyCastleSupport.available.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.bouncycastle.jsse.BCSSLParameters;
import org.bouncycastle.jsse.BCSSLSocket;

public final class BcAlpnConfigurator implements TlsSocketAdapter {
    public static final SslSocketPolicy defaultProvider = new SslSocketPolicy();

    @Override
    public final boolean isSupported(SSLSocket socket) {
        return false;
    }

    @Override
    public final String selectProtocol(SSLSocket socket) {
        // The cast requires a BCSSLSocket, and a null or empty negotiated protocol is reported as
        // null.
        String applicationProtocol = ((BCSSLSocket) socket).getApplicationProtocol();
        return ((!(applicationProtocol == null ? true : applicationProtocol.equals(""))) ? applicationProtocol : null);
    }

    @Override
    public final boolean isAvailable() {
        boolean availability = BouncyCastleSupport.available;
        return BouncyCastleSupport.available;
    }

    @Override
    public final void configure(SSLSocket socket, String hostname, List protocols) {
        // A null protocol list throws NullPointerException before the socket is checked.
        protocols.getClass();
        if (isSupported(socket)) {
            BCSSLSocket bcsslSocket = (BCSSLSocket) socket;
            BCSSLParameters parameters = bcsslSocket.getParameters();
            Platforms platform = Platforms.instance;
            // NetworkHelper.toProtocolNames turns the protocol list into names, which become the
            // socket's application protocol list once setParameters applies them.
            parameters.setApplicationProtocols((String[]) NetworkHelper.toProtocolNames(protocols).toArray(new String[0]));
            bcsslSocket.setParameters(parameters);
        }
    }
}
