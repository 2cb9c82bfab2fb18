package unnamed;

import java.io.IOException;
import java.net.Socket;

/** A TCP connection of the network runner with its pool of read buffers. */
public final class StreamChannel extends SocketBase {
    public final Socket socket;
    public final MatrixReader queue = new MatrixReader();

    public StreamChannel(int id, Socket socket) {
        super(id);
        this.socket = socket;
    }

    @Override
    public void release() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
