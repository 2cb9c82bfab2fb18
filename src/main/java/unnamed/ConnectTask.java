/*
 * Opens a client socket for a ConnectSpec and reports the outcome to a NetClient. On success it
 * queues the channel id with the local port, then pumps the stream under the cancel token. On
 * failure it queues an error event, unless the token is already closed. Both paths return
 * UnitValue.INSTANCE, so callers learn the result only through queued events.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class ConnectTask implements CastController {
    public final ConnectSpec request;
    public final Socket socket;
    public final NetClient channel;
    public final StreamChannel cancelToken;

    public ConnectTask(ConnectSpec request, Socket socket, NetClient client, StreamChannel cancelToken) {
        this.request = request;
        this.socket = socket;
        this.channel = client;
        this.cancelToken = cancelToken;
    }

    @Override
    public final Object invoke() {
        ConnectSpec request = this.request;
        int id = request.channelId;
        int port = request.port;
        String host = request.host;
        NetClient client = this.channel;
        StreamChannel cancelToken = this.cancelToken;
        Socket socket = this.socket;
        try {
            String bindAddress = request.bindAddress;
            // An optional bind address pins the local interface; port 0 lets the system choose the
            // local port.
            if (bindAddress != null) {
                InetAddress address = InetAddress.getByName(bindAddress);
                socket.bind(new InetSocketAddress(address, 0));
            }
            InetAddress address = InetAddress.getByName(host);
            // Name lookup failures and connect failures, including the 3000 ms connect timeout,
            // all arrive as IOException below.
            socket.connect(new InetSocketAddress(address, port), 3000);
        } catch (IOException e) {
            // Once the token is closed, the failure is dropped without an event.
            if (!cancelToken.closed.get()) {
                String simpleName = e.getClass().getSimpleName();
                String message = e.getMessage();
                if (message != null) {
                    // Error detail is the exception's simple class name, plus a full-width colon
                    // and the message when there is one.
                    message = "：".concat(message);
                } else {
                    message = "";
                }
                String concat = simpleName.concat(message);
                StringBuilder builder = StringFormat.builder(port, "连接 ", host, ":", " 失败：");
                builder.append(concat);
                String errorMessage = builder.toString();
                client.enqueue(new ErrorEvent2(id, errorMessage));
            }
            return UnitValue.INSTANCE;
        }
        int localPort = socket.getLocalPort();
        // The local port is queued before pumping starts, so this event precedes any stream
        // traffic.
        client.enqueue(new IntPair(id, localPort));
        client.pumpStream(cancelToken);
        return UnitValue.INSTANCE;
    }
}
