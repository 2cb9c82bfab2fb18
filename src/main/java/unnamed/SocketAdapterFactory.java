package unnamed;

import javax.net.ssl.SSLSocket;

/** Says whether it can handle a socket, and makes the adapter for it. */
public interface SocketAdapterFactory {
    boolean isSupported(SSLSocket socket);

    TlsSocketAdapter create(SSLSocket socket);
}
