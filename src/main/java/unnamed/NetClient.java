/*
 * Runs a network session whose events are handled one at a time by handleEvent. pumpStream and
 * receiveLoop post received TCP and UDP data into eventQueue, and close posts shutdown signals
 * there too. Each handler result is an op list that dispatchOps carries out: it opens listeners,
 * connections and UDP sockets, writes, sends, closes channels or forwards events. Bind results and
 * failures are parked in pendingOps until flushPending replays them. The channels, threads, closed
 * and stopped state is shared across threads under lock; start comes first, and close then waits
 * on closeLatch, forcing channels shut after a timeout.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** 联网执行器：持有线程与 Socket 资源；网络事件汇入队列，由协议线程顺序处理。 */
public final class NetClient implements Closeable {

    public final SessionHandler handler;
    public final EventDispatcher dispatcher;
    /**
     * primary supplies the thread-name prefix, and secondary is cast to a Transform that receives
     * warning text.
     */
    public final CryptoContext config;

    /**
     * Unbounded, so enqueue never blocks a reader thread; close posts ShutdownSignal here once, or
     * twice after a forced release.
     */
    public final LinkedBlockingQueue<NetEvent> eventQueue = new LinkedBlockingQueue<>();
    /**
     * A plain ArrayDeque with no locking, touched only by dispatchOps and flushPending; it holds
     * bind results and failures.
     */
    public final ArrayDeque<CastController> pendingOps = new ArrayDeque<>();
    /**
     * Guards channels, threads, closed, stopped and the setting of loopThread; sockets are always
     * released after leaving it.
     */
    public final Object lock = new Object();

    /**
     * Keyed by channel id in insertion order, which shutdown walks backwards; registering a second
     * channel with the same id replaces the first in the map.
     */
    public final LinkedHashMap<Integer, SocketBase> channels = new LinkedHashMap<>();
    public final ArrayList<Thread> threads = new ArrayList<>();
    /**
     * Counted down by close when the loop never ran; otherwise close waits on it for up to 3000 ms
     * per wait.
     */
    public final CountDownLatch closeLatch = new CountDownLatch(1);
    /** Opened once the loop is running, or once the client is closed without ever running. */
    public final CountDownLatch readyLatch = new CountDownLatch(1);
    /** 超时后已强制关闭全部连接 */
    public volatile boolean forceClosing;
    /**
     * Set by the first close under lock; later close calls, and a start that comes afterwards,
     * return early.
     */
    public boolean closed;
    /**
     * Set by shutdown; after that register refuses, and callers close the socket instead of
     * starting its thread.
     */
    public boolean stopped;

    /**
     * Volatile because close reads it outside the lock to tell whether it is running on the loop
     * thread.
     */
    public volatile Thread loopThread;

    public NetClient(SessionHandler handler, EventDispatcher dispatcher, CryptoContext config) {
        this.handler = handler;
        this.dispatcher = dispatcher;
        this.config = config;
    }

    /**
     * Handles one event on the loop thread and dispatches whatever ops the session runner yields;
     * once the session has ended the runner yields only what is still queued.
     */
    public final void handleEvent(NetEvent event) throws IOException {
        SessionHandler handler = this.handler;
        if (event instanceof CodedMessage) {
            CodedMessage s = (CodedMessage) event;
            int code = s.code;
            String message = s.message;
            // The handler takes the message before the code, the reverse of the event's field
            // order.
            dispatchOps(handler.onDataReceived(ECFieldPoint.currentMillis(), message, code));
        } else if (event instanceof IntPair) {
            IntPair pair = (IntPair) event;
            dispatchOps(handler.onConnected(ECFieldPoint.currentMillis(), pair.first, pair.second));
        } else if (event instanceof ReceivedChunk) {
            List received;
            try {
                int channelId = ((ReceivedChunk) event).channelId;
                byte[] data = ((ReceivedChunk) event).data;
                int length = ((ReceivedChunk) event).length;
                received = handler.onWrite(ECFieldPoint.currentMillis(), channelId, data, length);
            } finally {
                // The buffer goes back to its reader's pool in finally, even when the handler
                // throws, so the handler must copy any bytes it keeps; otherwise the reader would
                // run out of buffers.
                ReceivedChunk s = (ReceivedChunk) event;
                MatrixReader pool = s.pool;
                byte[] data = s.data;
                ((ArrayBlockingQueue<byte[]>) pool.buffers).offer(data);
            }
            dispatchOps(received);
        } else if (event instanceof ReceivedPacket) {
            List received2;
            try {
                int channelId2 = ((ReceivedPacket) event).channelId;
                byte[] data2 = ((ReceivedPacket) event).data;
                int length2 = ((ReceivedPacket) event).length;
                received2 = handler.onSendData(ECFieldPoint.currentMillis(), channelId2, data2, length2);
            } finally {
                // Same lending rule as stream chunks: the datagram buffer returns to its pool as
                // soon as the handler is done.
                ReceivedPacket packet = (ReceivedPacket) event;
                MatrixReader pool2 = packet.pool;
                byte[] data2 = packet.data;
                ((ArrayBlockingQueue<byte[]>) pool2.buffers).offer(data2);
            }
            dispatchOps(received2);
        } else if (event instanceof CloseEvent) {
            int channelId3 = ((CloseEvent) event).channelId;
            dispatchOps(handler.onStateChanged(ECFieldPoint.currentMillis(), channelId3));
        } else if (event instanceof ErrorEvent2) {
            ErrorEvent2 error = (ErrorEvent2) event;
            int channelId4 = error.channelId;
            String message2 = error.message;
            dispatchOps(handler.onError(ECFieldPoint.currentMillis(), message2, channelId4));
        } else if (event instanceof CallbackEvent) {
            // A callback posted through postLog runs here with the current time, and its result is
            // dispatched as an op list.
            dispatchOps((List) ((CallbackEvent) event).callback.apply(ECFieldPoint.currentMillis()));
        } else if (event.equals(ShutdownSignal.INSTANCE)) {
            dispatchOps(handler.onStop(ECFieldPoint.currentMillis()));
        } else {
            Logger2.unreachable();
        }
    }

    /**
     * Reader loop for one TCP channel. Each read fills a buffer borrowed from the channel's
     * bounded pool and posts it as a ReceivedChunk; handleEvent gives the buffer back, so when
     * event handling falls behind, the pool empties and reading pauses. It ends on end of stream,
     * a read error, a local close or an interrupt.
     */
    public final void pumpStream(StreamChannel channel) {
        MatrixReader pool = channel.queue;
        AtomicBoolean closed = channel.closed;
        byte[] buffer;
        int id = channel.id;
        InputStream input;
        try {
            Socket socket = channel.socket;
            InputStream inputStream = socket.getInputStream();
            input = inputStream;
        } catch (IOException e) {
            boolean closedFlag = closed.get();
            if (!closedFlag) {
                enqueue(new ErrorEvent2(id, "取输入流失败：" + ECFieldPoint.describe(e)));
            }
            return;
        }
        while (true) {
            ArrayBlockingQueue<byte[]> queue = (ArrayBlockingQueue<byte[]>) pool.buffers;
            if (closed.get()) {
                buffer = null;
            } else {
                byte[] take = null;
                // Polls in 200 ms steps, so a local close is noticed within about 200 ms even
                // while no buffer comes back; an interrupt ends the wait.
                while (take == null) {
                    if (closed.get()) {
                        break;
                    }
                    try {
                        byte[] polledTake = queue.poll(200L, TimeUnit.MILLISECONDS);
                        take = polledTake;
                    } catch (InterruptedException e2) {
                        break;
                    }
                }
                buffer = take;
            }
            // No buffer means the channel is closed or the thread was interrupted: exit without
            // posting anything.
            if (buffer == null) return;
            try {
                int read = input.read(buffer);
                int n = read;
                // End of stream: the unused buffer is returned and a CloseEvent is posted, unless
                // this side closed the channel itself.
                if (n < 0) {
                    queue.offer(buffer);
                    boolean closedFlag3 = closed.get();
                    if (closedFlag3) return;
                    enqueue(new CloseEvent(id));
                    return;
                }
                if (n == 0) {
                    queue.offer(buffer);
                } else {
                    enqueue(new ReceivedChunk(id, buffer, n, pool));
                }
            } catch (IOException e3) {
                ((ArrayBlockingQueue<byte[]>) pool.buffers).offer(buffer);
                boolean closedFlag4 = closed.get();
                if (!closedFlag4) {
                    enqueue(new ErrorEvent2(id, "读失败：" + ECFieldPoint.describe(e3)));
                }
                return;
            }
        }
    }

    /**
     * UDP counterpart of pumpStream: each datagram fills one pooled buffer and is posted with its
     * real length, e.g. 120 for a 120-byte datagram in a larger buffer. A longer datagram is cut
     * to the buffer's length by DatagramSocket.receive. There is no end-of-stream case, so the
     * loop ends only on error, local close or interrupt.
     */
    public final void receiveLoop(UdpSocketHolder socket) {
        while (true) {
            MatrixReader pool = socket.queue;
            int id = socket.id;
            AtomicBoolean closed = socket.closed;
            byte[] buffer;
            if (closed.get()) {
                buffer = null;
            } else {
                byte[] take = null;
                while (take == null) {
                    if (closed.get()) {
                        break;
                    }
                    try {
                        byte[] polledTake = (byte[]) ((ArrayBlockingQueue<byte[]>) pool.buffers).poll(200L, TimeUnit.MILLISECONDS);
                        take = polledTake;
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                buffer = take;
            }
            if (buffer == null) return;
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.socket.receive(packet);
                enqueue(new ReceivedPacket(id, buffer, packet.getLength(), pool));
            } catch (IOException e2) {
                ((ArrayBlockingQueue<byte[]>) pool.buffers).offer(buffer);
                if (!closed.get()) {
                    enqueue(new ErrorEvent2(id, "收 UDP 失败：" + ECFieldPoint.describe(e2)));
                }
                return;
            }
        }
    }

    /**
     * Only the first call acts. A client whose loop never started just opens the latch; otherwise
     * a shutdown signal is posted and the latch awaited. The loop thread skips the wait because it
     * would be waiting on itself.
     */
    @Override
    public final void close() {
        try {
            synchronized (lock) {
                if (closed) {
                    return;
                }
                closed = true;
                // Never started: both latches are opened here, so anyone waiting on either is
                // released without a loop.
                if (loopThread == null) {
                    closeLatch.countDown();
                    readyLatch.countDown();
                    return;
                }
            }
            // The first shutdown signal makes the loop run the handler's onStop; it is posted
            // outside the lock.
            eventQueue.add(ShutdownSignal.INSTANCE);
            // Each wait lasts up to 3000 ms, so a caller off the loop thread may block for about 6
            // s in total.
            if (Thread.currentThread() != loopThread && !closeLatch.await(3000L, TimeUnit.MILLISECONDS)) {
                Transform transform = (Transform) this.config.secondary;
                transform.apply("会话没有按时结束，强制关闭全部连接");
                // Set before the channels are released, so flushPending stops replaying deferred
                // ops.
                forceClosing = true;
                List<SocketBase> snapshot;
                synchronized (lock) {
                    snapshot = CollectionUtils2.toList(channels.values());
                }
                for (SocketBase channel : snapshot) {
                    // compareAndSet makes release run at most once per channel, whichever of
                    // close, shutdown or a CloseCommand gets there first.
                    if (channel.closed.compareAndSet(false, true)) {
                        channel.release();
                    }
                }
                eventQueue.add(ShutdownSignal.INSTANCE);
                if (!closeLatch.await(3000L, TimeUnit.MILLISECONDS)) {
                    Transform transform2 = (Transform) this.config.secondary;
                    transform2.apply("强制关闭后协议线程仍未结束");
                }
            }
        } catch (InterruptedException e) {
            // The InterruptedException is thrown as is through sneakyThrow, since close declares
            // no checked exception.
            throw sneakyThrow(e);
        }
    }

    /** Starts the loop thread (WorkerTask 13), which runs the session until it finishes. */
    public final void start() {
        Thread thread = new Thread(new WorkerTask(13, this), this.config.primary + "-loop");
        thread.setDaemon(true);
        synchronized (lock) {
            // If close came first it already opened both latches, so the new thread is simply
            // never started.
            if (closed) {
                return;
            }
            // Set under lock before starting, so a concurrent close either sees it and posts the
            // signal, or has already set closed.
            loopThread = thread;
        }
        thread.start();
        readyLatch.countDown();
    }

    public final void enqueue(NetEvent event) {
        eventQueue.add(event);
    }

    /**
     * Adds a channel and, when given, its thread unless shutdown has run; false tells the caller
     * to close the socket and not start the thread.
     */
    public final boolean register(SocketBase channel, Thread thread) {
        synchronized (lock) {
            if (stopped) return false;
            channels.put(channel.id, channel);
            if (thread != null) {
                threads.add(thread);
                return true;
            }
            return true;
        }
    }

    /**
     * Returns null for an unknown id; dispatchOps then skips the write or send.
     */
    public final SocketBase findChannel(int streamId) {
        SocketBase channel;
        synchronized (lock) {
            channel = channels.get(streamId);
        }
        return channel;
    }

    /**
     * Builds an unstarted daemon thread named prefix-type-id, e.g. prefix x, type AUDIO and id 5
     * give x-audio-5; the task is wrapped in ClockRunnable.
     */
    public final Thread newThread(ChannelType2 type, int streamId, CastController task) {
        ClockRunnable runnable = new ClockRunnable(task, 1);
        String prefix = (String) this.config.primary;
        String moduleName = type.name().toLowerCase(Locale.ROOT);
        String name = prefix + "-" + moduleName + "-" + streamId;
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Stops new registrations, empties the map under lock, then releases the snapshot newest
     * first; channels already released elsewhere are skipped by compareAndSet.
     */
    public final void shutdown() {
        List<SocketBase> snapshot;
        synchronized (lock) {
            stopped = true;
            snapshot = CollectionUtils2.toList(channels.values());
            channels.clear();
        }
        ListIterator<SocketBase> it = snapshot.listIterator(snapshot.size());
        while (it.hasPrevious()) {
            SocketBase channel = it.previous();
            if (channel.closed.compareAndSet(false, true)) {
                channel.release();
            }
        }
    }

    // 宿主已结束或正在强制关闭时不再执行，剩余的延迟操作直接丢弃
    public final void flushPending() throws IOException {
        // isEmpty is checked again on each pass because a dispatched deferred op can queue more;
        // those run in the same flush, oldest first.
        while (true) {
            boolean empty = pendingOps.isEmpty();
            if (empty) break;
            boolean hostFinish = handler.isFinished();
            if (hostFinish) break;
            boolean end = forceClosing;
            if (end) break;
            CastController lateOps = pendingOps.removeFirst();
            // Each deferred entry yields an op list that is dispatched just like the handler's own
            // results.
            List ops = (List) lateOps.invoke();
            dispatchOps(ops);
        }
        // Entries left when the loop stops early are discarded, so a later flush never sees them.
        pendingOps.clear();
    }

    /**
     * Carries out the ops in list order on the calling thread. Setup and I/O failures are not
     * thrown but become SocketFailure entries in pendingOps, and the actual port of a listener or
     * bound UDP socket becomes a TimestampedCallable entry. Writes and sends block until the
     * socket takes the bytes.
     */
    public final void dispatchOps(List ops) throws IOException {
        for (DisplayState displayState : (List<DisplayState>) ops) {
            if (displayState instanceof ListenSpec) {
                ListenSpec spec = (ListenSpec) displayState;
                ArrayDeque<CastController> deferred = pendingOps;
                // Created outside the try so the catch can close it when address lookup or bind
                // fails.
                ServerSocket serverSocket = new ServerSocket();
                try {
                    serverSocket.setReuseAddress(true);
                    int channelId = spec.channelId;
                    String host = spec.host;
                    InetAddress bindAddr = InetAddress.getByName(host);
                    int port = spec.port;
                    SocketAddress socketAddress = new InetSocketAddress(bindAddr, port);
                    // Backlog of 4: the system may refuse connections beyond four waiting to be
                    // accepted.
                    serverSocket.bind(socketAddress, 4);
                    ServerSocketCloser holder = new ServerSocketCloser(channelId, serverSocket);
                    Thread thread = newThread(spec.mode, channelId, new ServerAcceptTask(this, holder, spec));
                    // Registered before its thread starts; if shutdown has already run, the
                    // listener is closed and nothing is reported.
                    boolean registered = register(holder, thread);
                    if (registered) {
                        thread.start();
                        // Read after binding, so a spec with port 0 reports the port the system
                        // picked.
                        int localPort = serverSocket.getLocalPort();
                        deferred.add(new TimestampedCallable(this, spec, localPort, 1));
                    } else {
                        try {
                            serverSocket.close();
                        } catch (IOException e) {
                        }
                    }
                } catch (IOException e2) {
                    try {
                        serverSocket.close();
                    } catch (IOException e3) {
                    }
                    String failedHost = spec.host;
                    int failedPort = spec.port;
                    String reason = ECFieldPoint.describe(e2);
                    StringBuilder sb = StringFormat.numberBuilder(failedPort, "在 ", failedHost, ":", " 开监听失败：");
                    String err = sb.append(reason).toString();
                    deferred.add(new SocketFailure(this, spec, err, 3));
                }
            } else if (displayState instanceof ConnectSpec) {
                ConnectSpec connectSpec = (ConnectSpec) displayState;
                // Created unconnected; this method never connects it, and only registers it and
                // starts the thread built around it.
                Socket socket = new Socket();
                int channelId2 = connectSpec.channelId;
                StreamChannel holder2 = new StreamChannel(channelId2, socket);
                Thread thread2 = newThread(connectSpec.mode, connectSpec.channelId, new ConnectTask(connectSpec, socket, this, holder2));
                boolean registered2 = register(holder2, thread2);
                if (registered2) {
                    thread2.start();
                } else {
                    try {
                        socket.close();
                    } catch (IOException e4) {
                    }
                }
            } else if (displayState instanceof WriteCommand) {
                WriteCommand write = (WriteCommand) displayState;
                int streamId = write.streamId;
                byte[] data = write.data;
                SocketBase channel = findChannel(streamId);
                StreamChannel stream = channel instanceof StreamChannel ? (StreamChannel) channel : null;
                // An unknown id, or an id that belongs to a listener or UDP socket, drops the
                // write without a report.
                if (stream == null) continue;
                else {
                    try {
                        OutputStream output = stream.socket.getOutputStream();
                        output.write(data);
                    } catch (IOException e5) {
                        boolean end = stream.closed.get();
                        if (!end) {
                            String err = "写 " + data.length + " 字节失败：" + ECFieldPoint.describe(e5);
                            pendingOps.add(new SocketFailure(this, write, err, 2));
                        }
                    }
                }
            } else if (displayState instanceof CloseCommand) {
                int streamId2 = ((CloseCommand) displayState).channelId;
                SocketBase channel2;
                synchronized (lock) {
                    // Removed under the lock and released outside it; a missing id is ignored.
                    channel2 = channels.remove(Integer.valueOf(streamId2));
                }
                if (channel2 != null && channel2.closed.compareAndSet(false, true)) {
                    channel2.release();
                }
            } else if (displayState instanceof OpenUdpCommand) {
                OpenUdpCommand udpSpec = (OpenUdpCommand) displayState;
                DatagramSocket udpSocket = null;
                int channelId3 = 0;
                try {
                    String source = udpSpec.source;
                    InetAddress srcAddr = InetAddress.getByName(source);
                    channelId3 = udpSpec.code;
                    // Port 0 lets the system choose the local port on the source address.
                    SocketAddress srcSockAddr = new InetSocketAddress(srcAddr, 0);
                    udpSocket = new DatagramSocket(srcSockAddr);
                    InetAddress dstAddr = InetAddress.getByName(udpSpec.destination);
                    int dstPort = udpSpec.port;
                    SocketAddress dstSockAddr = new InetSocketAddress(dstAddr, dstPort);
                    // Connecting limits the socket to the destination peer, so receive returns
                    // only that peer's datagrams and send needs no address.
                    udpSocket.connect(dstSockAddr);
                    UdpSocketHolder holder3 = new UdpSocketHolder(channelId3, udpSocket);
                    Thread thread3 = newThread(ChannelType2.KEEPALIVE, channelId3, new DispatchAction(this, holder3, 1));
                    boolean registered3 = register(holder3, thread3);
                    if (!registered3) {
                        udpSocket.close();
                    } else {
                        thread3.start();
                    }
                } catch (IOException e7) {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                    String source = udpSpec.source;
                    String destination = udpSpec.destination;
                    int failedPort = udpSpec.port;
                    String reason = ECFieldPoint.describe(e7);
                    StringBuilder sb2 = StringFormat.textBuilder("开 UDP（", source, " → ", destination, ":");
                    StringBuilder sb3 = sb2.append(failedPort);
                    StringBuilder sb4 = sb3.append("）失败：");
                    String err = sb4.append(reason).toString();
                    pendingOps.add(new SocketFailure(this, udpSpec, err, 4));
                }
            } else if (displayState instanceof BindUdpCommand) {
                BindUdpCommand bindSpec = (BindUdpCommand) displayState;
                DatagramSocket boundSocket = null;
                int streamId3 = 0;
                ArrayDeque<CastController> deferred2 = pendingOps;
                try {
                    String host = bindSpec.host;
                    streamId3 = bindSpec.channelId;
                    InetAddress bindAddr2 = InetAddress.getByName(host);
                    int port = bindSpec.port;
                    SocketAddress bindSockAddr = new InetSocketAddress(bindAddr2, port);
                    // Bound to the given address and port; unlike the OpenUdpCommand branch, this
                    // socket is never connected.
                    boundSocket = new DatagramSocket(bindSockAddr);
                    UdpSocketHolder holder4 = new UdpSocketHolder(streamId3, boundSocket);
                    Thread thread4 = newThread(ChannelType2.AUDIO, streamId3, new DispatchAction(this, holder4, 0));
                    boolean registered4 = register(holder4, thread4);
                    if (!registered4) {
                        boundSocket.close();
                    } else {
                        thread4.start();
                        int localPort2 = boundSocket.getLocalPort();
                        deferred2.add(new TimestampedCallable(this, bindSpec, localPort2, 0));
                    }
                } catch (IOException e8) {
                    String host = bindSpec.host;
                    int port = bindSpec.port;
                    String reason = ECFieldPoint.describe(e8);
                    StringBuilder sb5 = StringFormat.numberBuilder(port, "绑 UDP（", host, ":", "）失败：");
                    StringBuilder sb6 = sb5.append(reason);
                    String err = sb6.toString();
                    deferred2.add(new SocketFailure(this, bindSpec, err, 6));
                }
            } else if (displayState instanceof SendUdpCommand) {
                SendUdpCommand sendSpec = (SendUdpCommand) displayState;
                SocketBase channel3 = findChannel(sendSpec.channelId);
                UdpSocketHolder udp = channel3 instanceof UdpSocketHolder ? (UdpSocketHolder) channel3 : null;
                if (udp == null) continue;
                else {
                    try {
                        DatagramSocket datagramSocket = udp.socket;
                        byte[] payload = sendSpec.data;
                        int length = payload.length;
                        // The packet has no address of its own, so the socket must be connected,
                        // as OpenUdpCommand sockets are.
                        DatagramPacket packet = new DatagramPacket(payload, length);
                        datagramSocket.send(packet);
                    } catch (IOException e9) {
                        boolean end2 = udp.closed.get();
                        if (!end2) {
                            String err = "发 UDP 数据报失败：" + ECFieldPoint.describe(e9);
                            pendingOps.add(new SocketFailure(this, sendSpec, err, 5));
                        }
                    }
                }
            } else if (displayState instanceof HicarEvent) {
                HicarEvent hicarEvent = (HicarEvent) displayState;
                try {
                    // A throwing dispatcher is logged and ignored, so the remaining ops in the
                    // list still run.
                    dispatcher.handle(hicarEvent);
                } catch (Exception e10) {
                    Transform transform = (Transform) this.config.secondary;
                    String reason = ECFieldPoint.describe(e10);
                    String text = "事件回调抛出异常（" + reason + "），已忽略";
                    transform.apply(text);
                }
            } else {
                Logger2.unreachable();
                return;
            }
        }
    }

    /**
     * Queues the transform as a CallbackEvent so it runs on the loop thread; its result must be a
     * List of ops.
     */
    public final void postLog(Transform transform) {
        CallbackEvent callbackEvent = new CallbackEvent(transform);
        enqueue(callbackEvent);
    }

    /**
     * Joins the registered threads against one shared 3000 ms deadline rather than 3000 ms each.
     * If the first thread takes 2500 ms, the next gets at most 500 ms; after that the rest are
     * only checked and reported if still alive. An interrupt restores the flag and stops joining.
     */
    public final void joinThreads() {
        List<Thread> snapshot;
        synchronized (lock) {
            snapshot = CollectionUtils2.toList(threads);
        }
        long endMs = ECFieldPoint.currentMillis() + 3000L;
        Iterator<Thread> it = snapshot.iterator();
        while (true) {
            Iterator<Thread> it2 = it;
            if (it2.hasNext()) {
                Thread thread = it2.next();
                long remaining = endMs - ECFieldPoint.currentMillis();
                if (remaining > 0) {
                    try {
                        thread.join(remaining);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                boolean block = thread.isAlive();
                if (block) {
                    Transform transform = (Transform) this.config.secondary;
                    transform.apply("线程 " + thread.getName() + " 没能按时退出");
                }
                it = it2;
            } else {
                return;
            }
        }
    }

    // 不声明受检异常地抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original exception is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
