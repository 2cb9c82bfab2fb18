/*
 * Bundles many unrelated background jobs into one Runnable: the integer kind picks the job, and
 * the target object supplies the state it works on. Many branches are long-running loops for a
 * single thread. These include CarLink socket readers, USB readers for IMU and touch devices, a
 * local-socket accept loop, a protocol event loop and a native heartbeat. The loops poll a stop or
 * running flag on the target and hand parsed data to executors, handlers or callbacks. The
 * remaining branches are one-shot teardown or refresh steps. Failures are generally reported only
 * while the target is still active, so an intentional stop ends quietly.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.net.LocalSocket;
import android.util.Log;

import com.limelight.Game;
import com.nortevo.arctrl.ZipDepthProcessor;
import com.nortevo.arglass.NativeBridge;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WorkerTask implements Runnable {
    /**
     * Selects which branch of run() executes; 0 to 18 have dedicated branches and any other value
     * runs the heartbeat loop.
     */
    public final int kind;
    /**
     * Each branch casts this to its own type, so pairing a kind with an object of another type
     * fails with ClassCastException.
     */
    public final Object target;

    public WorkerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every case ends in its own return, so no case falls through into the next.
        switch (this.kind) {
            case 0:
                ((AirPlayHidController) this.target).active = false;
                return;
            case 1:
                // Connects, then discards all incoming bytes until the flag is set or the peer
                // ends the stream.
                DrainChannel carLinkReceiver = (DrainChannel) this.target;
                AtomicBoolean atomicBoolean = carLinkReceiver.running;
                String str = carLinkReceiver.name;
                // try-with-resources closes the socket on every exit, including when reading
                // throws.
                try (Socket socket = carLinkReceiver.connector.open()) {
                    Log.i("CarlinkReceiver", "CarLink " + str + " connected");
                    InputStream inputStream = socket.getInputStream();
                    byte[] bArr = new byte[8192];
                    // The loop runs while the flag is unset and read() has not returned -1; the 8
                    // KiB buffer is simply overwritten each pass.
                    while (!atomicBoolean.get() && inputStream.read(bArr) >= 0) {
                    }
                    return;
                } catch (IOException e) {
                    // A set flag means the stop was requested, so the resulting IOException is not
                    // logged.
                    if (atomicBoolean.get()) {
                        return;
                    }
                    Log.w("CarlinkReceiver", "CarLink " + str + " disconnected", e);
                    return;
                }
            case 2:
                // Reads frames, decrypts payloads, replies and dispatches them by method while
                // state is 4, and closes the session on every exit.
                ControlSession carLinkControl = (ControlSession) this.target;
                try {
                    Socket socket = carLinkControl.connector.open();
                    // With a 9000 ms read timeout, a silent peer makes readFrame throw
                    // SocketTimeoutException, which the catch reports as a timeout.
                    socket.setSoTimeout(9000);
                    carLinkControl.logger.apply("CarLink control connected");
                    final PacketState packetState = new PacketState();
                    // Starts a periodic task immediately and then every 2 seconds, sharing a fresh
                    // PacketState with it.
                    carLinkControl.scheduler.scheduleAtFixedRate(new DispatchTask3(3, carLinkControl, packetState), 0L, 2L, TimeUnit.SECONDS);
                    DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
                    while (!carLinkControl.stopped.get()) {
                        PacketMessage parsePacket = BluetoothAddressStore.parsePacket(BluetoothSupport.readFrame(dataInputStream));
                        // Only packets with category 1 and source 1 are handled; all others are
                        // read and dropped.
                        if (parsePacket.category == 1 && parsePacket.source == 1) {
                            // In state 4, an empty type-2 reply to method 27 is logged and skipped
                            // rather than decrypted or parsed.
                            if (carLinkControl.state == 4 && parsePacket.method == 27 && parsePacket.type == 2 && parsePacket.format == 1 && parsePacket.body.length == 0) {
                                carLinkControl.logger.apply("CarLink application list not ready (empty response)");
                            } else {
                                // An empty type-1, format-1 method-24 packet bypasses decryption
                                // and yields an empty payload; every other body is decrypted with
                                // the session key.
                                byte[] decryptPayload = (parsePacket.method == 24 && parsePacket.type == 1 && parsePacket.format == 1 && parsePacket.body.length == 0) ? new byte[0] : BluetoothSupport.decryptPayload(carLinkControl.sessionKey, parsePacket.body);
                                // Type 3 packets get a reply built with 7, 0, 2 and the same
                                // sequence number, before any method handling.
                                if (parsePacket.type == 3) {
                                    carLinkControl.write(BluetoothAddressStore.buildPacket(7, 0, 2, parsePacket.seq, new byte[0], 0));
                                }
                                if (parsePacket.method == 24) {
                                    carLinkControl.acknowledge(parsePacket.seq);
                                }
                                // Method dispatch happens only in state 4; in other states packets
                                // are still replied to and acknowledged as above.
                                if (carLinkControl.state == 4) {
                                    int i = parsePacket.method;
                                    if (i == 27 && parsePacket.type == 2) {
                                        List<CarLinkApp> parseAppList = ControlSession.parseAppList(decryptPayload);
                                        carLinkControl.apps = parseAppList;
                                        // The session counts as ready only when the parsed list
                                        // has entries, but the list is stored and passed to both
                                        // the listener and notifyApps even when empty.
                                        carLinkControl.ready = !parseAppList.isEmpty();
                                        carLinkControl.logger.apply("CarLink application list: " + carLinkControl.apps.size() + " entries");
                                        carLinkControl.listener.apply(carLinkControl.apps);
                                        carLinkControl.notifyApps(carLinkControl.apps);
                                    } else if (i == 29 && parsePacket.type == 2) {
                                        carLinkControl.handlePayload(decryptPayload);
                                    } else if (i == 32) {
                                        // Method 32 triggers a method-26 request with an empty
                                        // body, whatever the packet type.
                                        carLinkControl.sendRequest(26, 1, new byte[0]);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Errors after stopped is set stem from the requested shutdown and are not
                    // logged.
                    if (!carLinkControl.stopped.get()) {
                        carLinkControl.logger.apply(e2 instanceof SocketTimeoutException ? "CarLink control timed out" : "CarLink control disconnected (" + e2.getClass().getSimpleName() + ": " + e2.getMessage() + ")");
                    }
                } finally {
                    // close() runs on every exit, including the normal loop exit once stopped
                    // becomes true.
                    carLinkControl.close();
                }
                return;
            case 3:
                WifiDirectController wifiDirectController = (WifiDirectController) this.target;
                // Once closed is set, later runs of this branch skip close.
                if (wifiDirectController.closed) {
                    return;
                }
                wifiDirectController.close();
                return;
            case 4:
                Game game = (Game) this.target;
                MoonlightHidController moonlightHidController = Game.d2;
                // The field is cleared before stopping, so a later run finds null and does not
                // stop the same session twice.
                MoonlightHidController session = game.a;
                game.a = null;
                if (session != null) {
                    session.stopSession();
                }
                return;
            case 5:
                ImuSession imuSession = (ImuSession) this.target;
                try {
                    // Reads samples until running is cleared, handing each non-null one to the
                    // executor as kind 11.
                    while (imuSession.running.get()) {
                        SensorSample readSample = ImuSession.readSample(imuSession.connection);
                        if (readSample != null) {
                            // A nonzero latch count means the time mapping is not fixed yet; the
                            // first value toHostMicros returns is passed to withPeriod for
                            // resolvedInfo, and the latch is released.
                            if (imuSession.latch.getCount() != 0) {
                                Number map = imuSession.timeMapper.toHostMicros(readSample.timestamp);
                                if (map != null) {
                                    long longValue = map.longValue();
                                    DeviceInfo baseInfo = imuSession.baseInfo;
                                    imuSession.resolvedInfo = DeviceInfo.withTrack(baseInfo, ProfileOptions.withPeriod((ProfileOptions) baseInfo.track, longValue));
                                    imuSession.latch.countDown();
                                }
                            }
                            imuSession.executor.execute(new DispatchTask3(11, imuSession, readSample));
                        }
                    }
                    return;
                } catch (Throwable th) {
                    // Recording the failure and counting down the latch keeps threads waiting on
                    // it from blocking forever after an early error.
                    imuSession.failure = th;
                    imuSession.latch.countDown();
                    // The failure message is dispatched only while the session is still running;
                    // after a stop it is dropped.
                    if (imuSession.running.get()) {
                        String str2 = imuSession.baseInfo.displayName() + " IMU 会话失败：" + th.getMessage();
                        imuSession.executor.execute(new DispatchTask3(10, imuSession, str2));
                        return;
                    }
                    return;
                }
            case 6:
                ImuStreamer imuStreamer = (ImuStreamer) this.target;
                // The connection is announced through the executor before the read loop starts.
                String str3 = imuStreamer.device.displayName().concat(" IMU 已连接");
                GatedExecutor gatedExecutor = imuStreamer.executor;
                gatedExecutor.execute(new DispatchTask3(13, imuStreamer, str3));
                byte[] bArr2 = new byte[128];
                FrameSpan frameSpan = imuStreamer.frame;
                // The endpoint is taken from the frame's second slot; a null frame fails the check
                // and ends the branch.
                if (frameSpan == null) {
                    Log2.failCheck("Required value was null.");
                    return;
                }
                UsbEndpoint usbEndpoint = (UsbEndpoint) frameSpan.second;
                long nanoTime = System.nanoTime();
                while (imuStreamer.running.get()) {
                    UsbConnection usbConnection = imuStreamer.connection;
                    if (usbConnection == null) {
                        Log2.failCheck("Required value was null.");
                        return;
                    }
                    // Each bulk read waits up to 250 ms; short or failed reads are ignored and the
                    // loop retries.
                    int bulkRead = usbConnection.bulkTransfer(usbEndpoint, bArr2, 250, true);
                    // At least 100 bytes are required because the last field read, at offset 96,
                    // spans bytes 96 to 99.
                    if (bulkRead >= 100) {
                        ByteBuffer order = ByteBuffer.wrap(bArr2, 0, bulkRead).order(ByteOrder.LITTLE_ENDIAN);
                        // Six little-endian 32-bit integers are scaled: offsets 60, 64 and 68 by
                        // one factor, and 88, 92 and 96 by another.
                        float f = order.getInt(60) * 0.0010642251f;
                        float f2 = order.getInt(64) * 0.0010642251f;
                        float f3 = order.getInt(68) * 0.0010642251f;
                        float f4 = order.getInt(88) * 0.0005987549f;
                        float f5 = order.getInt(92) * 0.0005987549f;
                        float f6 = order.getInt(96) * 0.0005987549f;
                        // Each triple (x, y, z) is reordered and negated to (-y, -z, x); the time
                        // is nanoseconds since the loop began, and a copy of the raw bytes travels
                        // with the sample.
                        SensorSample sensorSample = new SensorSample(System.nanoTime() - nanoTime, new float[]{-f5, -f6, f4}, new float[]{-f2, -f3, f}, null, Float.NaN, 1, 0L, null, null, Arrays.copyOf(bArr2, bulkRead), null, 1472);
                        gatedExecutor.execute(new DispatchTask3(12, imuStreamer, sensorSample));
                    }
                }
                return;
            case 7:
                ConnectionState connectionState = (ConnectionState) this.target;
                try {
                    // Waits with an effectively unlimited timeout; an interrupt is rethrown
                    // unchecked through sneakyThrow rather than swallowed.
                    connectionState.session.readyLatch.await(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
                connectionState.stopped.set(true);
                // Server sides are closed first, then client sockets, then each group creator gets
                // a state task with code 4 posted to its own handler.
                Iterator it = connectionState.serverConnections.values().iterator();
                while (it.hasNext()) {
                    ((RfcommConnection) it.next()).closeServer();
                }
                Iterator it2 = connectionState.clientConnections.values().iterator();
                while (it2.hasNext()) {
                    ((RfcommConnection) it2.next()).closeSocket();
                }
                for (P2pGroupCreator p2pGroupCreator : (Collection<P2pGroupCreator>) connectionState.groupCreators.values()) {
                    p2pGroupCreator.handler.post(new P2pStateTask(p2pGroupCreator, 4));
                }
                return;
            case 8:
                try {
                    ((HicarPlayer) this.target).requestAppList();
                } catch (org.json.JSONException e) {
                    // run() cannot throw checked exceptions, so the JSONException is wrapped in an
                    // unchecked one.
                    throw new IllegalStateException(e);
                }
                return;
            case 9:
                SpeakerSink speakerSink = (SpeakerSink) this.target;
                // Every pending player is closed before the map is cleared, and quitSafely then
                // lets already-due messages run before the thread stops.
                Iterator it3 = speakerSink.pendingFrames.values().iterator();
                while (it3.hasNext()) {
                    ((HiCarAudioPlayer) it3.next()).close();
                }
                speakerSink.pendingFrames.clear();
                speakerSink.thread.quitSafely();
                return;
            case 10:
                StereoRenderer depthPipelineStarter = (StereoRenderer) this.target;
                // stopped is checked before and after building the processor, so a stop that
                // arrives during native initialization closes the new processor instead of keeping
                // it.
                if (depthPipelineStarter.stopped.get()) {
                    return;
                }
                ZipDepthProcessor depthProcessor = null;
                try {
                    Log.i("ArctrlMirrorDepth", "Initializing native ZipDepth pipeline");
                    Context context = depthPipelineStarter.context;
                    depthProcessor = DepthProcessorFactory.getDepthProcessor(context);
                    if (depthPipelineStarter.stopped.get()) {
                        depthProcessor.close();
                        return;
                    }
                    depthPipelineStarter.depthProcessor = depthProcessor;
                    Log.i("ArctrlMirrorDepth", "Native ZipDepth pipeline ready");
                    // The processor is stored before readyCallback runs, so the callback can
                    // already reach it.
                    depthPipelineStarter.readyCallback.apply(Boolean.TRUE);
                    return;
                } catch (Throwable th2) {
                    // A partly built processor is closed on failure; the error reaches the
                    // dispatcher only if no stop was requested, using the class name when the
                    // message is null.
                    if (depthProcessor != null) {
                        depthProcessor.close();
                    }
                    if (depthPipelineStarter.stopped.get()) {
                        return;
                    }
                    String message = th2.getMessage();
                    if (message == null) {
                        message = th2.getClass().getSimpleName();
                    }
                    Log.e("ArctrlMirrorDepth", "Failed to initialize depth pipeline", th2);
                    depthPipelineStarter.dispatcher.handle(message);
                    return;
                }
            case 11:
                OneChannelManager oneUsbBroker = (OneChannelManager) this.target;
                while (true) {
                    AtomicBoolean atomicBoolean2 = oneUsbBroker.running;
                    // Accepts local-socket clients until running is cleared or accept throws.
                    if (!atomicBoolean2.get()) {
                        return;
                    }
                    try {
                        LocalSocket accept = oneUsbBroker.serverSocket.accept();
                        // running is re-checked after accept returns, since a stop can happen
                        // while accept blocks; a client accepted then is closed and the loop ends.
                        if (atomicBoolean2.get()) {
                            // Only clients running under this app's uid are served.
                            if (accept.getPeerCredentials().getUid() != android.os.Process.myUid()) {
                                accept.close();
                            } else {
                                // Each served client is registered and handled on its own thread
                                // named one-usb-open, which is also kept in threads.
                                oneUsbBroker.registry.add(accept);
                                AppCallback clientTask = new AppCallback(6, oneUsbBroker, accept);
                                Thread thread = new Thread(new DispatchTask3(21, clientTask, oneUsbBroker), "one-usb-open");
                                oneUsbBroker.threads.add(thread);
                                thread.start();
                            }
                        } else {
                            accept.close();
                            return;
                        }
                    } catch (IOException e3) {
                        // Any accept IOException ends the loop; it is logged only while running,
                        // so closing the server socket during a stop stays silent.
                        if (atomicBoolean2.get()) {
                            Object notifier = DebugNotifier.INSTANCE;
                            DebugNotifier.log("One USB broker accept failed: " + e3.getMessage());
                        }
                        return;
                    }
                }
            case 12:
                AppGridView appGridView = (AppGridView) this.target;
                // The grid is rebuilt only when attached to a window and there are apps to show.
                if (!appGridView.isAttachedToWindow() || appGridView.apps.isEmpty()) {
                    return;
                }
                appGridView.rebuildAppGrid();
                return;
            case 13:
                NetClient netClient = (NetClient) this.target;
                try {
                    SessionHandler wirelessRunnerBridge = netClient.handler;
                    // Before the loop, the handler receives the current time in milliseconds, and
                    // the resulting operations are dispatched and flushed.
                    netClient.dispatchOps(wirelessRunnerBridge.enqueueAndDrain((List) ((EventDispatcher) wirelessRunnerBridge.iface).handle(System.nanoTime() / 1000000)));
                    netClient.flushPending();
                    while (!netClient.handler.isFinished() && !netClient.forceClosing) {
                        Long nextDeadline = netClient.handler.nextDeadline();
                        // The wait runs until the next deadline, clamped to 0 to 1000 ms, or 1000
                        // ms with no deadline; for example, a deadline 250 ms ahead waits 250 ms,
                        // while one already passed returns at once.
                        NetEvent sample = (NetEvent) netClient.eventQueue.poll(nextDeadline != null ? MathUtils.coerceIn(nextDeadline.longValue() - (System.nanoTime() / 1000000), 0L, 1000L) : 1000L, TimeUnit.MILLISECONDS);
                        // forceClosing is checked right after the wait, so a forced close ends the
                        // loop without handling the dequeued event.
                        if (netClient.forceClosing) {
                            break;
                        }
                        if (sample != null) {
                            netClient.handleEvent(sample);
                        }
                        netClient.flushPending();
                        Long nextDeadline2 = netClient.handler.nextDeadline();
                        // After each event the deadline is re-read; once the current millisecond
                        // time reaches it, onTimeoutCheck runs and its operations are dispatched
                        // and flushed.
                        if (!netClient.handler.isFinished() && nextDeadline2 != null) {
                            long nanoTime2 = System.nanoTime() / 1000000;
                            if (nanoTime2 >= nextDeadline2.longValue()) {
                                netClient.dispatchOps(netClient.handler.onTimeoutCheck(nanoTime2));
                                netClient.flushPending();
                            }
                        }
                    }
                } catch (Throwable th3) {
                    try {
                        Transform transform = (Transform) netClient.config.secondary;
                        String simpleName = th3.getClass().getSimpleName();
                        String message2 = th3.getMessage();
                        // The report is the exception class name, followed by the message when one
                        // exists; a null message leaves the class name alone.
                        transform.apply("协议线程意外结束：" + simpleName.concat(message2 != null ? "：".concat(message2) : ""));
                    } catch (Throwable th4) {
                        // If reporting itself fails, cleanup still runs before that error is
                        // rethrown, so closeLatch is released on this path too.
                        netClient.shutdown();
                        netClient.joinThreads();
                        netClient.closeLatch.countDown();
                        throw th4;
                    }
                }
                // After a normal exit or a reported failure, shutdown and joinThreads run before
                // closeLatch is released.
                netClient.shutdown();
                netClient.joinThreads();
                netClient.closeLatch.countDown();
                return;
            case 14:
                VulkanStereoDepthHost vulkanStereoDepthHost = (VulkanStereoDepthHost) this.target;
                // The renderer is closed before its thread is asked to quit.
                vulkanStereoDepthHost.renderer.close();
                vulkanStereoDepthHost.thread.quitSafely();
                return;
            case 15:
                TouchSession config = (TouchSession) this.target;
                try {
                    try {
                        // The array holds one endpoint packet, and a direct buffer of equal size
                        // is reused for every read.
                        byte[] bArr3 = new byte[((UsbCandidate) config.candidate).endpoint.getMaxPacketSize()];
                        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(bArr3.length);
                        while (true) {
                            allocateDirect.clear();
                            // Reading stops when readInto returns false or requestWait returns a
                            // request other than this session's.
                            if (!config.readInto(allocateDirect) || ((UsbDeviceConnection) config.connection).requestWait() != (UsbRequest) config.request) {
                                break;
                            }
                            // The position after the completed request gives the received byte
                            // count; flip and get copy exactly those bytes into the array for
                            // parsing.
                            int position = allocateDirect.position();
                            allocateDirect.flip();
                            allocateDirect.get(bArr3, 0, position);
                            List<NormalizedTouchEvent> parse = ((UsbCandidate) config.candidate).reports.readTouchPoints(position, bArr3);
                            // Null results are skipped; parsed touch points are posted to the
                            // owner's main handler.
                            if (parse != null) {
                                UsbTouchFallback owner = (UsbTouchFallback) config.owner;
                                owner.mainHandler.post(new DispatchTask4(owner, config, parse, 3));
                            }
                        }
                    } catch (RuntimeException e4) {
                        // The running check is made under the session lock, the same one the
                        // cleanup uses, so an error after a stop is not logged.
                        synchronized (config) {
                            if (config.running) {
                                Log.w("UsbTouchFallback", "Touchscreen input ended", e4);
                            }
                        }
                    }
                    return;
                } finally {
                    // Release the USB request, interface and connection, then notify the owner.
                    synchronized (config) {
                        config.running = false;
                        ((UsbRequest) config.request).close();
                    }
                    // The nested finally closes the connection and notifies the owner even when
                    // releasing the interface throws.
                    try {
                        ((UsbDeviceConnection) config.connection).releaseInterface(((UsbCandidate) config.candidate).usbInterface);
                    } finally {
                        ((UsbDeviceConnection) config.connection).close();
                        UsbTouchFallback owner = (UsbTouchFallback) config.owner;
                        owner.mainHandler.post(new ReceiverTask(12, owner, config));
                    }
                }
            case 16:
                ((UsbTouchFallback) this.target).scanForTouchscreen();
                return;
            case 17:
                final UsbVideoSink usbVideoSink = (UsbVideoSink) this.target;
                // The waiter is closed whether runConnectionLoop returns or throws; a null context
                // makes requireNonNull throw, and the catch reports it with the default text,
                // since its message is null.
                try (UsbPermissionWaiter usbVideoConnection = new UsbPermissionWaiter(Objects.requireNonNull(usbVideoSink.context))) {
                    usbVideoSink.runConnectionLoop(usbVideoConnection);
                    return;
                } catch (Exception e5) {
                    // No error is posted once the sink is closed; otherwise the message, or USB
                    // Direct stopped when it is null, goes to the handler.
                    if (usbVideoSink.closed) {
                        return;
                    }
                    String message3 = e5.getMessage();
                    if (message3 == null) {
                        message3 = "USB Direct stopped";
                    }
                    usbVideoSink.handler.post(new ReceiverTaskRunnable(0, 3, usbVideoSink, message3));
                    return;
                }
            case 18:
                readCarinaImu();
                return;
            default:
                XrealHeartbeat xrealHeartbeat = (XrealHeartbeat) this.target;
                try {
                    // Native heartbeat iterations run back to back until running is cleared.
                    while (xrealHeartbeat.running.get()) {
                        XrealUsbSession xrealUsbSession = xrealHeartbeat.session;
                        NativeBridge.INSTANCE.xrealHeartbeatIteration(xrealUsbSession.nativeSession);
                    }
                    return;
                } catch (RuntimeException e6) {
                    // A RuntimeException is logged only while running; the finally clears running
                    // on every exit.
                    if (xrealHeartbeat.running.get()) {
                        Log.e("ArGlass/XrealVsync", xrealHeartbeat.name + " MCU heartbeat stopped", e6);
                        return;
                    }
                    return;
                } finally {
                    xrealHeartbeat.running.set(false);
                }
        }
    }

    /**
     * Reads Carina IMU packets until stopped, recovering halted endpoints, and emits either
     * converted samples or raw counts depending on rawMode.
     */
    private final void readCarinaImu() {
        CarinaImuCapture carinaImuCapture = (CarinaImuCapture) this.target;
        // The buffer is at least 28 bytes, or the endpoint's max packet size when that is larger.
        byte[] bArr = new byte[Math.max(28, carinaImuCapture.endpoint.getMaxPacketSize())];
        try {
            while (!carinaImuCapture.stopped.get()) {
                int bulkRead = carinaImuCapture.connection.bulkTransfer(carinaImuCapture.endpoint, bArr, 100, true);
                // The receive time is taken right after the transfer, before any parsing.
                long nanoTime = System.nanoTime();
                // stopped is re-checked after the transfer's wait of up to 100 ms, so a stop
                // during it ends the loop without touching the data.
                if (carinaImuCapture.stopped.get()) {
                    return;
                }
                // Results -10 and -7 are ignored and reading continues; -9 clears the endpoint
                // halt and aborts if that fails; any other negative value aborts.
                if (bulkRead != -10 && bulkRead != -7) {
                    if (bulkRead == -9) {
                        UsbConnection usbConnection = carinaImuCapture.connection;
                        UsbEndpoint usbEndpoint = carinaImuCapture.endpoint;
                        int usbClearHalt = NativeBridge.INSTANCE.usbClearHalt(usbConnection.handle, usbEndpoint.getAddress());
                        if (carinaImuCapture.stopped.get()) {
                            return;
                        }
                        if (usbClearHalt != 0) {
                            throw new IllegalStateException(("Carina IMU clear halt failed: " + usbClearHalt).toString());
                        }
                    } else if (bulkRead < 0) {
                        throw new IllegalStateException(("Carina IMU transfer failed: " + bulkRead).toString());
                    } else {
                        // A null parse result drops the packet.
                        CarinaRawSample parseBinaryBlock = ImuCalibrationParser.parseBinaryBlock(bulkRead, bArr);
                        if (parseBinaryBlock != null) {
                            if (!carinaImuCapture.rawMode) {
                                CarinaConverter carinaConverter = carinaImuCapture.converter;
                                if (carinaConverter == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                CorrectedImuSample convert = carinaConverter.convert(parseBinaryBlock);
                                Long l = carinaImuCapture.lastCounter;
                                // The device counter is 32-bit; extend it when it wraps around.
                                if (l != null && l.longValue() - parseBinaryBlock.counter > 2147483648L) {
                                    carinaImuCapture.wrapOffset += 4294967296L;
                                }
                                carinaImuCapture.lastCounter = Long.valueOf(parseBinaryBlock.counter);
                                // Example: last counter 4294967290 and new counter 5 differ by
                                // more than 2147483648, so wrapOffset grows by 4294967296 and the
                                // value becomes (4294967296 + 5) * 100000.
                                long j = (carinaImuCapture.wrapOffset + parseBinaryBlock.counter) * 100000;
                                SensorSample buildDeviceCounterSample = ArDeviceHelper.buildDeviceCounterSample(j, carinaImuCapture.mapVector(convert.accelerations), carinaImuCapture.mapVector(convert.gyroscopes), convert.temperatureCelsius, nanoTime, Arrays.copyOf(bArr, bulkRead));
                                if (buildDeviceCounterSample != null) {
                                    // The first value observe returns fixes resolvedInfo and
                                    // releases ready; once the count is zero, this step is
                                    // skipped.
                                    if (carinaImuCapture.ready.getCount() != 0) {
                                        Number map = carinaImuCapture.timeMapper.observe(j);
                                        if (map != null) {
                                            long longValue = map.longValue();
                                            DeviceInfo deviceInfo = carinaImuCapture.baseInfo;
                                            carinaImuCapture.resolvedInfo = DeviceInfo.withTrack(deviceInfo, ProfileOptions.withPeriod((ProfileOptions) deviceInfo.track, longValue));
                                            carinaImuCapture.ready.countDown();
                                        }
                                    }
                                    // Converted samples are tagged with SampleTag 4 before
                                    // reaching the callback.
                                    carinaImuCapture.callback.onSample(SensorSample.withTag(buildDeviceCounterSample, new SampleTag(4)));
                                }
                            } else {
                                // Raw mode skips conversion and wrap tracking, passing the counter
                                // times 100 and times 100000 directly, without the wrap offset.
                                carinaImuCapture.callback.onRawSample(new VendorRawImuSample("viture.carina.counts", 34816, Arrays.copyOf(bArr, bulkRead), parseBinaryBlock.counter * 100, null, null, nanoTime, parseBinaryBlock.counter * 100000, null, parseBinaryBlock.gyroscopes, parseBinaryBlock.accelerations, null, parseBinaryBlock.temperatureCelsius));
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Any throwable ends capture and becomes a status message unless a stop was requested.
            if (carinaImuCapture.stopped.get()) {
                return;
            }
            carinaImuCapture.callback.onStatus("VITURE Ultra diagnostic capture stopped: " + th.getMessage());
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the original throwable propagate unchanged; the RuntimeException
        // return type only allows callers to write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
