/*
 * Runs one of thirteen numbered actions or a default request build, chosen by kind, on a target of
 * the matching type. The actions include sending pointer reports, building a HID GATT service,
 * releasing USB interfaces, copying a stored peer key and delayed socket closing. Kind 10 is a
 * full RFCOMM server on the calling thread: it listens, announces the channel number, accepts one
 * client, starts a writer thread and pumps reads until the stream ends or fails. Its sockets are
 * published under rfcommConnection.lock and checked against the serverClosed and socketClosed
 * flags that close logic sets. Every result and failure leaves invoke through rethrow unchanged.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one of several actions chosen by kind. The target must be of the type that kind expects, or
 * the cast fails.
 */
public final class IndexedFunction implements CastController {
    /**
     * Fixed at construction, so one instance runs the same branch on every call.
     */
    public final int kind;
    /**
     * Its required type depends on kind: for example AtomicBoolean for 1, Object[] for 3,
     * BluetoothSocket for 11 and IOException for 12.
     */
    public final Object target;

    /**
     * Nothing checks that target fits kind here; a mismatch shows up only as a ClassCastException
     * when invoke runs.
     */
    public IndexedFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Each call runs the action again; nothing is cached, so kind 10 opens a new server socket and
     * kind 4 builds a new service every time.
     */
    @Override
    public final Object invoke() {
        // The try covers every branch, so a ClassCastException from a wrong target and any
        // exception from the actions also go through rethrow.
        try {
            // Unknown kinds reach the default branch, which expects a RequestTemplate.
            switch (this.kind) {
                case 0:
                    AirPlayHidController airPlayHidController = (AirPlayHidController) this.target;
                    int reportIndex = airPlayHidController.reportIndex;
                    PointerInput pointerInput = airPlayHidController.pointerInput;
                    // This runs only when bit 0 of reportIndex is clear. It sends the index with
                    // bit 0 set, and sends the plain index only if that first report succeeds.
                    if ((reportIndex & 1) == 0 && pointerInput.report(0, 0, reportIndex | 1, 0)) {
                        // Example: reportIndex 4 first sends 5, then 4 if that report returned
                        // true. reportIndex 5 sends nothing. This second report reads the field
                        // again rather than the local copy.
                        pointerInput.report(0, 0, airPlayHidController.reportIndex, 0);
                    }
                    return UnitValue.INSTANCE;
                // Kind 1 sets the AtomicBoolean target to false; later calls leave it false.
                case 1:
                    ((AtomicBoolean) this.target).set(false);
                    return UnitValue.INSTANCE;
                case 2:
                    GlassesManager glassesManager = (GlassesManager) this.target;
                    // Once the manager is closed, collection is skipped.
                    if (!glassesManager.closed.get()) {
                        glassesManager.collectGlasses();
                    }
                    return UnitValue.INSTANCE;
                // Kind 3 returns a new ArrayIterator over the Object[] target on each call.
                case 3:
                    Object[] items = (Object[]) this.target;
                    return new ArrayIterator(0, items);
                case 4:
                    BleHidDevice bleHidDevice = (BleHidDevice) this.target;
                    BluetoothGattCharacteristic reportCharacteristic = bleHidDevice.reportCharacteristic;
                    UUID referenceUuid = BleHidDevice.reportReferenceUuid;
                    // Builds a fresh primary HID GATT service on every call. The property and
                    // permission numbers are platform constants: 2/2 is read with encrypted read,
                    // 4/32 is write-without-response with encrypted write.
                    BluetoothGattService gattService = new BluetoothGattService(BleHidDevice.hidServiceUuid, 0);
                    UUID informationUuid = BleHidDevice.hidInformationUuid;
                    // HID Information, Report Map and HID Control Point are added on every call
                    // and always come before any report characteristic.
                    gattService.addCharacteristic(new BluetoothGattCharacteristic(informationUuid, 2, 2));
                    UUID reportMapUuid = BleHidDevice.reportMapUuid;
                    gattService.addCharacteristic(new BluetoothGattCharacteristic(reportMapUuid, 2, 2));
                    UUID controlPointUuid = BleHidDevice.hidControlPointUuid;
                    gattService.addCharacteristic(new BluetoothGattCharacteristic(controlPointUuid, 4, 32));
                    boolean gamepad = bleHidDevice.gamepad;
                    // Protocol Mode is left out for gamepads and for keyboards.
                    if (!gamepad && bleHidDevice.deviceType != InputType.KEYBOARD) {
                        UUID protocolModeUuid = BleHidDevice.protocolModeUuid;
                        gattService.addCharacteristic(new BluetoothGattCharacteristic(protocolModeUuid, 2, 2));
                    }
                    // Report characteristics enter the service in the order of the reports list.
                    ListIterator reportIterator = bleHidDevice.reports.listIterator(0);
                    while (reportIterator.hasNext()) {
                        BluetoothGattCharacteristic characteristic = ((HidReport) reportIterator.next()).characteristic;
                        // Each report gets a report-reference descriptor and a notification
                        // descriptor. A second call would add these descriptors to the same
                        // characteristic objects again.
                        characteristic.addDescriptor(new BluetoothGattDescriptor(referenceUuid, 2));
                        // Descriptor permission 2 is encrypted read; 34 adds encrypted write (32),
                        // so the host can only write the notification descriptor over an encrypted
                        // link.
                        characteristic.addDescriptor(new BluetoothGattDescriptor(BleHidDevice.cccdUuid, 34));
                        gattService.addCharacteristic(characteristic);
                    }
                    // The gamepad report is added last and gets only the reference descriptor.
                    if (gamepad) {
                        reportCharacteristic.addDescriptor(new BluetoothGattDescriptor(referenceUuid, 2));
                        gattService.addCharacteristic(reportCharacteristic);
                    }
                    // The service is only built and returned; registering it is left to the
                    // caller.
                    return gattService;
                // Kind 5 turns off Nagle batching on the socket returned by socket.open(), so
                // small touch packets are sent at once, then logs the connection.
                case 5:
                    ((BackgroundSession) this.target).socket.open().setTcpNoDelay(true);
                    Log.i("CarlinkReceiver", "CarLink touch connected");
                    return UnitValue.INSTANCE;
                case 6:
                    UsbHidSource usbHidSource = (UsbHidSource) this.target;
                    UsbConnection usbConnection = usbHidSource.connection;
                    // The connection is closed whether the read returns or throws.
                    try {
                        // Release runs before close, so the interface is given back while the
                        // connection is still open.
                        usbConnection.releaseInterface(usbHidSource.hidInterface);
                        return UnitValue.INSTANCE;
                    } finally {
                        usbConnection.close();
                    }
                // Kind 7 works like kind 6, but the interface comes from interfaceHolder.value and
                // is cast to UsbInterface; if that cast throws, the finally still closes the
                // connection.
                case 7:
                    UsbStreamSource usbStreamSource = (UsbStreamSource) this.target;
                    UsbConnection streamConnection = usbStreamSource.connection;
                    try {
                        Object streamInterface = usbStreamSource.interfaceHolder.value;
                        streamConnection.releaseInterface((UsbInterface) streamInterface);
                        return UnitValue.INSTANCE;
                    } finally {
                        streamConnection.close();
                    }
                case 8:
                    AuthSession authSession = (AuthSession) this.target;
                    // The peer is looked up by the pair serviceKey and peerAuthId in the session's
                    // context.
                    TrustedPeer entry = authSession.context.lookup(authSession.serviceKey, authSession.peerAuthId);
                    if (entry != null) {
                        // If the entry exists but publicKey is null, the copy throws
                        // NullPointerException.
                        byte[] material = entry.publicKey;
                        // Returns a copy so callers cannot change the stored key material. Returns
                        // null when there is no entry.
                        return Arrays.copyOf(material, material.length);
                    }
                    return null;
                // Kind 9 returns the negated supplier result as a boxed Boolean: a supplier giving
                // true yields Boolean.FALSE.
                case 9:
                    return Boolean.valueOf(!((BooleanSupplier) this.target).getAsBoolean());
                // Kind 10 blocks the calling thread in accept and then in the read loop. It
                // returns only after end of stream, a read error, a listen or accept failure, or a
                // close found at one of the checks.
                case 10: {
                    RfcommConnection rfcommConnection = (RfcommConnection) this.target;
                    BluetoothServerSocket serverSocket;
                    // Insecure RFCOMM listening does not ask for an authenticated link.
                    try {
                        serverSocket = rfcommConnection.adapter.listenUsingInsecureRfcommWithServiceRecord(rfcommConnection.serviceName, rfcommConnection.uuid);
                    } catch (IOException e) {
                        if (rfcommConnection.isServerClosed()) {
                            return UnitValue.INSTANCE;
                        }
                        CryptoContext listener = rfcommConnection.listener;
                        String simpleName = e.getClass().getSimpleName();
                        String message = e.getMessage();
                        // The text is a fixed prefix, the exception's simple class name and, when
                        // the message is not null, a separator and the message.
                        String concat = "开监听失败：".concat(simpleName.concat(message != null ? "：".concat(message) : ""));
                        // listener carries the ConnectionState as primary and the
                        // AuthChannelOpenEvent as secondary. Listen-side reports go to the event's
                        // listenChannel within serverConnections.
                        ConnectionState connectionState = (ConnectionState) listener.primary;
                        AuthChannelOpenEvent event = (AuthChannelOpenEvent) listener.secondary;
                        connectionState.dispatch(event.listenChannel, connectionState.serverConnections, new KeyedLongMapper(connectionState, event, concat, 0));
                        return UnitValue.INSTANCE;
                    } catch (SecurityException e) {
                        // This catch has to come before the RuntimeException catch, because
                        // SecurityException extends RuntimeException. Like the others, it first
                        // checks isServerClosed so that a failure caused by a local close is not
                        // reported.
                        if (rfcommConnection.isServerClosed()) {
                            return UnitValue.INSTANCE;
                        }
                        CryptoContext listener = rfcommConnection.listener;
                        String simpleName = e.getClass().getSimpleName();
                        String message = e.getMessage();
                        String concat = "没有蓝牙权限（安卓 12 起要「附近的设备」权限）：".concat(simpleName.concat(message != null ? "：".concat(message) : ""));
                        ConnectionState connectionState = (ConnectionState) listener.primary;
                        AuthChannelOpenEvent event = (AuthChannelOpenEvent) listener.secondary;
                        connectionState.dispatch(event.listenChannel, connectionState.serverConnections, new KeyedLongMapper(connectionState, event, concat, 0));
                        return UnitValue.INSTANCE;
                    } catch (RuntimeException e) {
                        // Any other runtime failure is reported with the same prefix as the
                        // IOException case.
                        if (rfcommConnection.isServerClosed()) {
                            return UnitValue.INSTANCE;
                        }
                        CryptoContext listener = rfcommConnection.listener;
                        String simpleName = e.getClass().getSimpleName();
                        String message = e.getMessage();
                        String concat = "开监听失败：".concat(simpleName.concat(message != null ? "：".concat(message) : ""));
                        ConnectionState connectionState = (ConnectionState) listener.primary;
                        AuthChannelOpenEvent event = (AuthChannelOpenEvent) listener.secondary;
                        connectionState.dispatch(event.listenChannel, connectionState.serverConnections, new KeyedLongMapper(connectionState, event, concat, 0));
                        return UnitValue.INSTANCE;
                    }
                    boolean serverClosed;
                    // The socket is published under the lock. If close ran first, nobody else
                    // holds the socket, so it is closed here.
                    synchronized (rfcommConnection.lock) {
                        serverClosed = rfcommConnection.serverClosed;
                        if (!serverClosed) {
                            rfcommConnection.serverSocket = serverSocket;
                        }
                    }
                    if (serverClosed) {
                        try {
                            serverSocket.close();
                        } catch (IOException ignored) {
                        }
                        return UnitValue.INSTANCE;
                    }
                    // The channel comes from the hidden mSocket.mPort fields; the PSM or the socket's description is the fallback.
                    // The socket's description names its channel, e.g. "... Channel: 5".
                    Pattern portPattern = Pattern.compile("Channel: (\\d+)");
                    // number stays null unless both hidden fields are found and read.
                    Number number = null;
                    try {
                        Field socketField = null;
                        // Walks up the class chain because mSocket may be declared on a superclass
                        // of the runtime type; setAccessible allows the private field to be read.
                        for (Class<?> type = serverSocket.getClass(); type != null; type = type.getSuperclass()) {
                            try {
                                socketField = type.getDeclaredField("mSocket");
                                socketField.setAccessible(true);
                                break;
                            } catch (NoSuchFieldException ignored) {
                            }
                        }
                        if (socketField != null) {
                            // A null inner socket or a missing mPort leaves number null, so the
                            // fallbacks are used.
                            Object innerSocket = socketField.get(serverSocket);
                            if (innerSocket != null) {
                                Field portField = null;
                                for (Class<?> type = innerSocket.getClass(); type != null; type = type.getSuperclass()) {
                                    try {
                                        portField = type.getDeclaredField("mPort");
                                        portField.setAccessible(true);
                                        break;
                                    } catch (NoSuchFieldException ignored) {
                                    }
                                }
                                if (portField != null) {
                                    number = portField.getInt(innerSocket);
                                }
                            }
                        }
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                        // Any reflective or runtime failure, for example a field that cannot be
                        // made accessible, becomes a null number instead of ending the listen.
                        number = null;
                    }
                    // Example: mPort 5 gives 5. mPort -1 or 31 moves on to getPsm or the
                    // description. If that also falls outside 1 to 30, the port is 0.
                    int listenPort;
                    // Only 1 to 30 counts as a valid channel. Anything else falls through to the
                    // fallbacks.
                    if (number != null && 1 <= number.intValue() && number.intValue() < 31) {
                        listenPort = number.intValue();
                    } else {
                        Integer integer;
                        try {
                            // API 29 and later expose getPsm. Older versions parse group 1 of
                            // PORT_PATTERN from the socket's description.
                            if (Build.VERSION.SDK_INT >= 29) {
                                // getPsm returns an int, boxed here, and is checked against the
                                // same 1 to 30 range as mPort.
                                integer = serverSocket.getPsm();
                            } else {
                                String description = serverSocket.toString();
                                integer = null;
                                if (description != null) {
                                    // find(0) searches from the start. For a description ending
                                    // "Channel: 12", group 1 is "12" and integer becomes 12.
                                    Matcher matcher = portPattern.matcher(description);
                                    if (matcher.find(0)) {
                                        try {
                                            // The \d+ match can hold more digits than an int
                                            // allows, so NumberFormatException is caught and
                                            // treated as no channel.
                                            integer = Integer.valueOf(matcher.group(1));
                                        } catch (NumberFormatException ignored) {
                                            integer = null;
                                        }
                                    }
                                }
                            }
                        } catch (RuntimeException ignored) {
                            // A runtime failure in getPsm or toString leaves integer null, which
                            // gives port 0.
                            integer = null;
                        }
                        if (integer != null && 1 <= integer.intValue() && integer.intValue() < 31) {
                            listenPort = integer;
                        } else {
                            // 0 is announced when no channel could be found.
                            listenPort = 0;
                        }
                    }
                    // The port is announced before accept blocks, so the announcement does not
                    // wait until a client arrives; it is skipped if the server was closed
                    // meanwhile.
                    if (!rfcommConnection.isServerClosed()) {
                        CryptoContext listener = rfcommConnection.listener;
                        ConnectionState connectionState = (ConnectionState) listener.primary;
                        AuthChannelOpenEvent event = (AuthChannelOpenEvent) listener.secondary;
                        connectionState.dispatch(event.listenChannel, connectionState.serverConnections, new PortAnnouncement(connectionState, event, listenPort));
                    }
                    BluetoothSocket accept;
                    try {
                        // Blocks until one client connects; only a single connection is accepted.
                        accept = serverSocket.accept();
                    } catch (IOException e) {
                        // Closing the server socket elsewhere makes the blocked accept throw; the
                        // isServerClosed check keeps that from being reported as an error.
                        if (rfcommConnection.isServerClosed()) {
                            return UnitValue.INSTANCE;
                        }
                        CryptoContext listener = rfcommConnection.listener;
                        String simpleName = e.getClass().getSimpleName();
                        String message = e.getMessage();
                        String concat = "等连接时出错：".concat(simpleName.concat(message != null ? "：".concat(message) : ""));
                        ConnectionState connectionState = (ConnectionState) listener.primary;
                        AuthChannelOpenEvent event = (AuthChannelOpenEvent) listener.secondary;
                        connectionState.dispatch(event.listenChannel, connectionState.serverConnections, new KeyedLongMapper(connectionState, event, concat, 0));
                        return UnitValue.INSTANCE;
                    }
                    boolean socketClosed;
                    // Same publish-or-close rule as the server socket, here using socketClosed.
                    synchronized (rfcommConnection.lock) {
                        socketClosed = rfcommConnection.socketClosed;
                        if (!socketClosed) {
                            rfcommConnection.socket = accept;
                        }
                    }
                    if (socketClosed) {
                        try {
                            accept.close();
                        } catch (IOException ignored) {
                        }
                        return UnitValue.INSTANCE;
                    }
                    // Reading the remote device can throw at runtime; such a failure only leaves
                    // address null.
                    String address = null;
                    try {
                        BluetoothDevice remoteDevice = accept.getRemoteDevice();
                        if (remoteDevice != null) {
                            address = remoteDevice.getAddress();
                        }
                    } catch (RuntimeException ignored) {
                    }
                    // An unknown remote address is reported as an empty string.
                    if (address == null) {
                        address = "";
                    }
                    // The writer thread gets an AppCallback of kind 9 with this connection and the
                    // accepted socket. It starts before the connected report and before reads
                    // begin, so writes can go out while this thread blocks in read.
                    Thread thread = new Thread(new ClockRunnable(new AppCallback(9, rfcommConnection, accept), 0), rfcommConnection.threadNamePrefix.concat("-write"));
                    // A daemon thread, so the writer never keeps the process alive.
                    thread.setDaemon(true);
                    thread.start();
                    // Connection-side reports use connectionChannel and clientConnections, unlike
                    // the listen-side reports above; the address may be empty.
                    if (!rfcommConnection.isSocketClosed()) {
                        CryptoContext listener = rfcommConnection.listener;
                        ConnectionState connectionState = (ConnectionState) listener.primary;
                        AuthChannelOpenEvent event = (AuthChannelOpenEvent) listener.secondary;
                        connectionState.dispatch(event.connectionChannel, connectionState.clientConnections, new KeyedLongMapper(connectionState, event, address, 1));
                    }
                    // The listener is read once into a local, so the whole read loop reports to
                    // the same ConnectionState even if the field changes later.
                    CryptoContext readListener = rfcommConnection.listener;
                    // The buffer is reused for every read, so each chunk is copied before it is
                    // dispatched.
                    byte[] buffer = new byte[4096];
                    try {
                        InputStream inputStream = accept.getInputStream();
                        while (true) {
                            // read blocks until data, end of stream or an error; each chunk is at
                            // most 4096 bytes, so a larger burst arrives as several data reports.
                            int read = inputStream.read(buffer);
                            // End of stream is reported as a close, unless the socket was closed
                            // locally.
                            if (read < 0) {
                                if (!rfcommConnection.isSocketClosed()) {
                                    ConnectionState connectionState = (ConnectionState) readListener.primary;
                                    int channel = ((AuthChannelOpenEvent) readListener.secondary).connectionChannel;
                                    connectionState.dispatch(channel, connectionState.clientConnections, new ChannelClosedTask(connectionState, channel, 0));
                                }
                                break;
                            }
                            // Zero-length reads are skipped.
                            if (read > 0 && !rfcommConnection.isSocketClosed()) {
                                // Example: a 10-byte read dispatches a new 10-byte array, not the
                                // shared 4096-byte buffer.
                                byte[] chunk = Arrays.copyOf(buffer, read);
                                ConnectionState connectionState = (ConnectionState) readListener.primary;
                                int channel = ((AuthChannelOpenEvent) readListener.secondary).connectionChannel;
                                connectionState.dispatch(channel, connectionState.clientConnections, new ChannelDataTask(connectionState, channel, chunk, 1));
                            }
                        }
                    } catch (IOException e) {
                        // A local close also makes the blocked read throw; the isSocketClosed
                        // check drops that case without a report.
                        if (!rfcommConnection.isSocketClosed()) {
                            String message = e.getMessage();
                            // An IOException whose message contains "read return: -1" is treated
                            // as a normal remote close, not as an error.
                            if (message != null && TextUtils2.contains(message, "read return: -1", false)) {
                                ConnectionState connectionState = (ConnectionState) readListener.primary;
                                int channel = ((AuthChannelOpenEvent) readListener.secondary).connectionChannel;
                                connectionState.dispatch(channel, connectionState.clientConnections, new ChannelClosedTask(connectionState, channel, 0));
                            } else {
                                String simpleName = e.getClass().getSimpleName();
                                String errorMessage = e.getMessage();
                                // Any other read error is reported as a ChannelErrorTask on the
                                // connection channel, with prefix, class name and optional
                                // message.
                                String text = "读失败：".concat(simpleName.concat(errorMessage != null ? "：".concat(errorMessage) : ""));
                                ConnectionState connectionState = (ConnectionState) readListener.primary;
                                int channel = ((AuthChannelOpenEvent) readListener.secondary).connectionChannel;
                                connectionState.dispatch(channel, connectionState.clientConnections, new ChannelErrorTask(connectionState, channel, text, 0));
                            }
                        }
                    }
                    // Reached after end of stream or a caught IOException; a runtime exception
                    // from the loop goes to the outer catch instead.
                    return UnitValue.INSTANCE;
                }
                case 11:
                    // invoke does not return for at least 1.5 s, because the sleep runs on the
                    // calling thread.
                    Closeable closeable = (BluetoothSocket) this.target;
                    try {
                        // Waits 1.5 s before closing. If interrupted, it restores the interrupt
                        // flag and still closes.
                        Thread.sleep(1500L);
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                    try {
                        // Close errors are ignored; both paths return the unit value.
                        closeable.close();
                        return UnitValue.INSTANCE;
                    } catch (IOException ignored) {
                        return UnitValue.INSTANCE;
                    }
                case 12:
                    // The exception is returned as the result, not thrown.
                    return (IOException) this.target;
                // Any kind below 0 or above 12 lands here.
                default:
                    RequestTemplate pendingRequest = (RequestTemplate) this.target;
                    // RequestFactory.build receives the template together with its own options,
                    // and its result is returned as it is.
                    return RequestFactory.build(pendingRequest, pendingRequest.options);
            }
        } catch (Throwable thrown) {
            // Checked exceptions pass through unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write throw rethrow(...) so the
        // compiler treats the branch as ending.
        throw (T) thrown;
    }
}
