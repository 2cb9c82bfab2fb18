package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to one of the phone's ports, opened on first use from this receiver's group
 * address so it leaves through the Wi-Fi Direct interface. socket stays null until open succeeds.
 */
public final class SocketHandle implements AutoCloseable {
    public final int port;
    public final String ip;
    public final String localAddress;
    public volatile Socket socket;
    public boolean closed;

    public SocketHandle(int port, String ip, String localAddress) {
        this.port = port;
        this.ip = ip;
        this.localAddress = localAddress;
    }

    public synchronized Socket open() throws IOException {
        if (closed) throw new IOException("CarLink socket closed");
        if (socket == null) {
            Socket created = new Socket();
            try {
                created.bind(new InetSocketAddress(localAddress, 0));
                created.connect(new InetSocketAddress(ip, port), 5000);
            } catch (IOException e) {
                created.close();
                throw e;
            }
            socket = created;
        }
        return socket;
    }

    @Override
    public synchronized void close() {
        closed = true;
        Socket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
                // Nothing to do when closing fails.
            }
        }
    }
}
