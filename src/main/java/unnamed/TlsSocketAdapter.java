package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Both selectProtocol and configure can throw NoSuchMethodException, so callers must handle it
 * alongside IOException.
 */
public interface TlsSocketAdapter {
    /** Returns true if this socket adapter is supported by the given socket. */
    boolean isSupported(SSLSocket sslSocket);

    /** Returns the protocol selected from the given socket. */
    String selectProtocol(SSLSocket sslSocket) throws
            NoSuchMethodException;

    /** Returns true if this socket adapter is supported by the running platform. */
    boolean isAvailable();

    /**
     * Configures the socket.
     */
    void configure(SSLSocket socket, String hostname, List protocols) throws IOException, NoSuchMethodException;
}
