/*
 * Ties a DatagramSocket to a SocketBase entry and gives it its own MatrixReader queue; release()
 * closes only the socket.
 */
package unnamed;

import java.net.DatagramSocket;

public final class UdpSocketHolder extends SocketBase {
    public final DatagramSocket socket;
    public final MatrixReader queue;

    public UdpSocketHolder(int sourceInfo, DatagramSocket socket) {
        super(sourceInfo);
        this.socket = socket;
        this.queue = new MatrixReader();
    }

    @Override
    public final void release() {
        DatagramSocket socket = this.socket;
        // Only the socket is closed; the queue is left as it is.
        socket.close();
    }
}
