/*
 * A SocketBase with an id that owns one ServerSocket; release closes it and swallows any
 * IOException, so callers never see a close failure.
 */
package unnamed;

import java.io.IOException;
import java.net.ServerSocket;

public final class ServerSocketCloser extends SocketBase {

    public final ServerSocket serverSocket;

    public ServerSocketCloser(int id, ServerSocket serverSocket) {
        super(id);
        this.serverSocket = serverSocket;
    }

    @Override
    public final void release() {
        ServerSocket socket = this.serverSocket;

        try {
            socket.close();
        } catch (IOException ignored) {
        }

    }

}
