/*
 * Runs against a listening server socket in one of two modes fixed by the constructor used. Mode 1
 * accepts one connection, wraps it in a StreamChannel and registers it with the NetClient. If
 * registration succeeds, it starts a mode 0 task on a new thread, queues a message with the peer
 * address and pumps the stream. Mode 0 keeps accepting, closes each extra connection at once and
 * logs only the first three. In both modes an accept error is reported only while the listener is
 * not marked closed, so closing it ends the task quietly.
 */
package unnamed;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;

public final class ServerAcceptTask implements CastController {
    public final int mode;
    public final ServerSocketCloser listener;
    public final NetClient server;
    public final ListenSpec listenConfig;

    /**
     * Builds a mode 0 task; it differs from the other constructor only in the order of its first
     * two parameters.
     */
    public ServerAcceptTask(ServerSocketCloser listener, NetClient nettyServer, ListenSpec listenConfig) {
        this.mode = 0;
        this.listener = listener;
        this.server = nettyServer;
        this.listenConfig = listenConfig;
    }

    @Override // unnamed.CastController
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // After the first connection was taken, every further one is closed right away.
                int extra = 0;
                ServerSocketCloser listener = this.listener;
                CryptoContext securityContext = this.server.config;
                ChannelType2 channel = this.listenConfig.mode;

                while (true) {
                    Socket socket;
                    try {
                        socket = listener.serverSocket.accept();
                    } catch (IOException iOException) {
                        // An accept failure after the listener has been closed is treated as
                        // shutdown and is not logged.
                        if (!listener.closed.get()) {
                            Transform transform = (Transform) securityContext.secondary;
                            String label = channel.label;
                            String simpleName = iOException.getClass().getSimpleName();
                            String message1 = iOException.getMessage();
                            transform.apply(label + "：等多余连接时出错（"
                                    + simpleName.concat(message1 != null ? "：".concat(message1) : "")
                                    + "），不再理会");
                        }
                        // Returning here is the only way out of the loop.
                        return UnitValue.INSTANCE;
                    }
                    // Throws NullPointerException if accept returned null, before close is
                    // attempted.
                    socket.getClass();
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    // Counts the closed connections. Connections 1 to 3 are logged, and the third
                    // message also notes that later ones will not be; a fourth connection gives
                    // extra 4 and no log.
                    extra++;
                    if (extra <= 3) {
                        Transform transform2 = (Transform) securityContext.secondary;
                        String label = channel.label;
                        InetAddress inetAddress = socket.getInetAddress();
                        transform2.apply(label + "：这个监听已经接受过一条连接，又连进来一条（来自 "
                                + (inetAddress != null ? inetAddress.getHostAddress() : null)
                                + "），已关闭"
                                + (extra == 3 ? "；之后的不再记" : ""));
                    }
                }
            }
            default: {
                NetClient nettyServer = this.server;
                ServerSocketCloser listener2 = this.listener;
                ListenSpec listenConfig = this.listenConfig;
                Socket socket2;
                try {
                    socket2 = listener2.serverSocket.accept();
                    InetAddress localAddress = socket2.getLocalAddress();
                    if (localAddress != null) {
                        localAddress.getHostAddress();
                    }
                } catch (IOException iOException2) {
                    if (!listener2.closed.get()) {
                        String message2 = iOException2.getMessage();
                        nettyServer.enqueue(new ErrorEvent2(listenConfig.channelId,
                                StringFormat.join(listenConfig.mode.label, "：监听出错：",
                                        iOException2.getClass().getSimpleName()
                                                .concat(message2 != null ? "：".concat(message2) : ""))));
                    }
                    return UnitValue.INSTANCE;
                }
                StreamChannel streamChannel = new StreamChannel(listenConfig.acceptState, socket2);
                // If registration is refused, the socket is closed and no follow-up mode 0 thread
                // is started.
                if (!nettyServer.register(streamChannel, null)) {
                    try {
                        socket2.close();
                    } catch (IOException ignored) {
                    }
                } else {
                    // The first constructor makes this a mode 0 task, which handles any further
                    // connection on the same listener.
                    Thread acceptThread = nettyServer.newThread(listenConfig.mode, listenConfig.channelId, new ServerAcceptTask(listener2, nettyServer, listenConfig));
                    boolean stopped;
                    // stopped is read inside the same locked block that adds the thread, so the
                    // thread is started only if it was recorded in threads.
                    synchronized (nettyServer.lock) {
                        if (!nettyServer.stopped) {
                            nettyServer.threads.add(acceptThread);
                        }
                        stopped = nettyServer.stopped;
                    }
                    if (!stopped) {
                        acceptThread.start();
                    }
                    InetAddress inetAddress = socket2.getInetAddress();
                    // The IPv4 text form is preferred; otherwise any address text is used, and
                    // otherwise an empty string.
                    Inet4Address inet4Addr = inetAddress instanceof Inet4Address ? (Inet4Address) inetAddress : null;
                    String hostAddress;
                    if (inet4Addr == null || (hostAddress = inet4Addr.getHostAddress()) == null) {
                        String fallback = inetAddress != null ? inetAddress.getHostAddress() : null;
                        hostAddress = fallback == null ? "" : fallback;
                    }
                    nettyServer.enqueue(new CodedMessage(listenConfig.acceptState, hostAddress));
                    // Pumping starts only after the accept message has been queued.
                    nettyServer.pumpStream(streamChannel);
                }
                return UnitValue.INSTANCE;
            }
        }
    }

    /**
     * Builds a mode 1 task, the one that accepts the first connection.
     */
    public ServerAcceptTask(NetClient nettyServer, ServerSocketCloser listener, ListenSpec listenConfig) {
        this.mode = 1;
        this.server = nettyServer;
        this.listener = listener;
        this.listenConfig = listenConfig;
    }
}
