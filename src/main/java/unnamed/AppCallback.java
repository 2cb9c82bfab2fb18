/*
 * Runs one deferred action chosen by an integer kind, casting the two stored objects to the types
 * that kind expects. Most branches forward to a callback, write bytes to a socket or update player
 * state, and return the UnitValue singleton. Kinds 5, 7, 10, 11 and 12 return a computed result
 * instead: a name-to-index map or a Boolean. Kind 4 parses JSON messages from a connected device
 * and keeps a package-keyed app list that it pushes to the receiver activity. Kinds 6 and 9 run
 * blocking copy loops on the calling thread and close their sockets when they end. Any throwable,
 * checked or not, leaves invoke unwrapped through sneakyThrow.
 */
package unnamed;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.LocalSocket;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.qiyi.video.cn.R;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of several small deferred actions, selected by {@code kind}, on the two captured values.
 */
public final class AppCallback implements CastController {
    /**
     * Values 0 to 12 have their own branch; any other value falls through to the handler-post path
     * at the end, so a kind that does not match the stored objects fails with a ClassCastException
     * at run time.
     */
    public final int kind;
    /**
     * first and second carry no fixed type; each branch casts them to what its kind needs, so the
     * constructor caller must pair them correctly.
     */
    public final Object first;
    public final Object second;

    public AppCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // One try around the whole switch lets checked exceptions from socket writes and
        // JSONObject.put leave invoke, which declares none, through sneakyThrow.
        try {
            switch (this.kind) {
                case 0: {
                    // Kind 0 hands the new device list in second to the manager's listener
                    // unchanged.
                    ErrorListener callbacks = ((GlassesManager)this.first).callbacks;
                    ArrayList completions = (ArrayList)this.second;
                    callbacks.onDevicesChanged(completions);
                    return UnitValue.INSTANCE;
                }
                case 1: {
                    ErrorListener callbacks = ((GlassesManager)this.first).callbacks;
                    ConnectedGlasses connectedGlasses = (ConnectedGlasses)this.second;
                    // Kind 1 always reports the permission for the given glasses as granted
                    // (true).
                    callbacks.onPermissionResult(connectedGlasses, true);
                    return UnitValue.INSTANCE;
                }
                case 2: {
                    ControlSession statsRecorder = (ControlSession)this.first;
                    TimeSample timeSample = (TimeSample)this.second;
                    // Two requests go out in this order: type 4 carrying the current wall-clock
                    // time, then type 0x1e, subtype 3, carrying the sample's timestamp followed by
                    // the encoded value 3.
                    statsRecorder.sendRequest(4, 0, MathUtils.encode(System.currentTimeMillis(), 1));
                    statsRecorder.sendRequest(0x1e, 3, ByteArrayUtil.concat(MathUtils.encode(timeSample.timestamp, 1), MathUtils.encode(3L, 4)));
                    return UnitValue.INSTANCE;
                }
                case 3: {
                    BackgroundSession backgroundSession = (BackgroundSession)this.first;
                    byte[] payload = (byte[])this.second;
                    Socket socket = backgroundSession.socket.socket;
                    if (socket != null) {
                        // The socket is used only while it is connected and not closed; a null,
                        // unconnected or closed socket reaches the SocketException below instead.
                        Socket openSocket = !socket.isConnected() || socket.isClosed() ? null : socket;
                        if (openSocket != null) {
                            OutputStream outputStream = openSocket.getOutputStream();
                            // The whole payload goes out in one blocking write, with no flush
                            // here.
                            outputStream.write(payload);
                            return UnitValue.INSTANCE;
                        }
                    }
                    throw new SocketException("CarLink socket unavailable");
                }
                case 4: {
                    HicarEvent hicarEvent = (HicarEvent)this.first;
                    HicarPlayer hicarPlayer = (HicarPlayer)this.second;
                    // A loading event shows the loading text and restarts the retry timer: the
                    // pending retry is removed first so only one is queued, the count is reset to
                    // 3 and the task runs after 4000 ms.
                    if (hicarEvent instanceof LoadingEvent) {
                        PlayerCallback playerCallback = hicarPlayer.host;
                        String string = hicarPlayer.activity.getString(R.string.tv_hicar_loading);
                        playerCallback.showMessage(string);
                        Handler handler = hicarPlayer.handler;
                        WorkerTask workerTask = hicarPlayer.retryTask;
                        handler.removeCallbacks(workerTask);
                        hicarPlayer.retryCount = 3;
                        handler.postDelayed(workerTask, 4000L);
                        return UnitValue.INSTANCE;
                    }
                    if (hicarEvent instanceof DisconnectEvent) {
                        Log.d("HicarPlayer", ((DisconnectEvent)hicarEvent).toString());
                        // visible is a Boolean with three states; setActive(true) runs only while
                        // it is still null, so an explicit true or false is left alone.
                        if (hicarPlayer.visible == null) {
                            hicarPlayer.setActive(true);
                        }
                        return UnitValue.INSTANCE;
                    }
                    if (hicarEvent instanceof DeviceData) {
                        DeviceData deviceData = (DeviceData)hicarEvent;
                        Log.d("HicarPlayer", deviceData.toString());
                        // Only module 1 data of types 528, 529 and 532 is acted on; all other data
                        // is only logged above.
                        if (deviceData.moduleId != 1L) return UnitValue.INSTANCE;
                        MessageChannel messageChannel = hicarPlayer.channel;
                        if (messageChannel == null) return UnitValue.INSTANCE;
                        int type = deviceData.type;
                        if (type != 528 && type != 529 && type != 532) {
                            return UnitValue.INSTANCE;
                        }
                        JSONObject message;
                        try {
                            // The payload is read as UTF-8 JSON; malformed text is dropped
                            // silently, with no reply sent.
                            message = new JSONObject(new String(deviceData.data, StandardCharsets.UTF_8));
                        } catch (JSONException e) {
                            return UnitValue.INSTANCE;
                        }
                        switch (deviceData.type) {
                            case 528: {
                                // Type 528 accepts the app list under either key, preferring
                                // RequestAppResp when both are present.
                                JSONObject update = message.optJSONObject("RequestAppResp");
                                if (update == null) {
                                    update = message.optJSONObject("AppDataUpdate");
                                    if (update == null) return UnitValue.INSTANCE;
                                }
                                String action = update.optString("Action");
                                // Unlisted actions are ignored. "default" is a full list, so
                                // pending is cleared first and apps absent from it disappear;
                                // "del" removes the listed packages; any other allowed action adds
                                // or updates entries.
                                if (!MessageChannel.ALLOWED_ACTIONS.contains(action)) return UnitValue.INSTANCE;
                                JSONArray apps = update.optJSONArray("App");
                                if (apps == null) return UnitValue.INSTANCE;
                                if (StringUtils.areEqual(action, "default")) {
                                    messageChannel.pending.clear();
                                }
                                int appCount = apps.length();
                                for (int i = 0; i < appCount; ++i) {
                                    JSONObject app = apps.optJSONObject(i);
                                    if (app == null) continue;
                                    String rawPackage = app.optString("AppPackage");
                                    // Entries with a missing or blank package name are skipped.
                                    String packageName = TextUtils2.isBlank(rawPackage) ? null : rawPackage;
                                    if (packageName == null) continue;
                                    if (StringUtils.areEqual(action, "del")) {
                                        messageChannel.pending.remove(packageName);
                                        continue;
                                    }
                                    AppInfo appInfo = (AppInfo)messageChannel.pending.get(packageName);
                                    String rawName = app.optString("AppName");
                                    String label = TextUtils2.isBlank(rawName) ? null : rawName;
                                    // Without a name the stored label is kept; a package that is
                                    // new and unnamed is skipped entirely.
                                    if (label == null) {
                                        label = appInfo != null ? appInfo.label : null;
                                        if (label == null) continue;
                                    }
                                    JSONArray iconArray = app.optJSONArray("AppIcon");
                                    Bitmap bitmap = null;
                                    if (iconArray != null) {
                                        int iconLength = iconArray.length();
                                        // The icon must have between 1 and 262144 entries, each an
                                        // Integer from -128 to 255. The cast keeps the low eight
                                        // bits, so 200 is stored as -56 and -56 stays -56. A
                                        // non-Integer entry, such as a Double, or a value out of
                                        // range drops the new icon.
                                        if (1 <= iconLength && iconLength < 262145) {
                                            byte[] iconBytes = new byte[iconLength];
                                            boolean valid = true;
                                            for (int index = 0; index < iconLength; ++index) {
                                                Object object = iconArray.opt(index);
                                                Integer number = object instanceof Integer ? (Integer)object : null;
                                                if (number == null) {
                                                    valid = false;
                                                    break;
                                                }
                                                int value = number;
                                                if (-128 > value || value >= 256) {
                                                    valid = false;
                                                    break;
                                                }
                                                iconBytes[index] = (byte)value;
                                            }
                                            if (valid) {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inJustDecodeBounds = true;
                                                // The bounds-only pass reads the image size without
                                                // allocating pixels; undecodable bytes leave a
                                                // non-positive width or height, and the check below
                                                // then skips decoding.
                                                BitmapFactory.decodeByteArray(iconBytes, 0, iconLength, options);
                                                int maxSide = Math.max(options.outWidth, options.outHeight);
                                                if (options.outWidth > 0 && options.outHeight > 0 && maxSide <= 4096) {
                                                    options.inJustDecodeBounds = false;
                                                    // Downsample so the longer side ends up at most about 256 px
                                                    options.inSampleSize = Integer.highestOneBit((maxSide + 255) / 256);
                                                    // For maxSide 600: (600 + 255) / 256 = 3,
                                                    // highestOneBit gives 2, so the icon decodes at 300
                                                    // px. For maxSide 256 the factor is 1 and the image
                                                    // is not reduced.
                                                    bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconLength, options);
                                                }
                                            }
                                        }
                                    }
                                    // When no new icon could be decoded, the previously stored
                                    // icon, which may be null, is kept.
                                    if (bitmap == null) {
                                        bitmap = appInfo != null ? appInfo.icon : null;
                                    }
                                    // pending is keyed by package, so a package listed twice in
                                    // one message ends with its last entry.
                                    messageChannel.pending.put(packageName, new AppInfo(packageName, label, bitmap));
                                }
                                DecoderHost decoderHost = messageChannel.store;
                                Collection collection = messageChannel.pending.values();
                                Iterable iterable = CollectionUtils2.toList(collection);
                                HicarPlayer appsPlayer = decoderHost.player;
                                // Setting busy and removing the retry task stop further app-list
                                // retries now that a list has arrived.
                                appsPlayer.busy = true;
                                appsPlayer.handler.removeCallbacks(appsPlayer.retryTask);
                                PlayerCallback playerCallback = decoderHost.player.host;
                                // The list's capacity comes from sizeOrDefault, falling back to
                                // 10.
                                ArrayList<ListItem> items = new ArrayList<ListItem>(CollectionSizes.sizeOrDefault(iterable, 10));
                                for (AppInfo appInfo : (Iterable<AppInfo>)iterable) {
                                    items.add(appInfo);
                                }
                                // The list is applied only when the callback's token matches the
                                // activity's current session generation; a stale callback updates
                                // nothing, but the receipt below is still sent.
                                if (playerCallback.token == playerCallback.activity.sessionGeneration) {
                                    ReceiverPlayerActivity activity = playerCallback.activity;
                                    activity.hicarLoaded = true;
                                    activity.hicarApps.setApps(items);
                                    // The app screen is opened only when hicarReadyFlag is exactly
                                    // FALSE; null or TRUE leaves the view as it is.
                                    if (Boolean.FALSE.equals(playerCallback.activity.hicarReadyFlag)) {
                                        ReceiverPlayerActivity.showHicarApps(playerCallback.activity);
                                    }
                                }
                                // The receipt echoes the action, except that "default" is reported
                                // as "all".
                                messageChannel.sendMessage(528, new JSONObject().put("ReceiptAction", StringUtils.areEqual(action, "default") ? "all" : action));
                                return UnitValue.INSTANCE;
                            }
                            case 529: {
                                JSONObject response = message.optJSONObject("RequestAppResp");
                                if (response == null) return UnitValue.INSTANCE;
                                String rawPackage = response.optString("AppPackage");
                                String packageName = TextUtils2.isBlank(rawPackage) ? null : rawPackage;
                                if (packageName == null) return UnitValue.INSTANCE;
                                DecoderHost decoderHost = messageChannel.store;
                                // RespCode 100000 means the launch succeeded; the 532 reply below
                                // sends the same code.
                                boolean launched = response.optInt("RespCode") == 100000;
                                HicarPlayer requestPlayer = decoderHost.player;
                                PendingRequest pendingRequest = requestPlayer.callback;
                                // A response is used only if its package matches the outstanding
                                // request. Clearing callback afterwards means a second response
                                // for the same package is ignored.
                                if (!StringUtils.areEqual(pendingRequest != null ? pendingRequest.packageName : null, packageName)) return UnitValue.INSTANCE;
                                requestPlayer.callback = null;
                                if (launched) {
                                    requestPlayer.ready = true;
                                    requestPlayer.setActive(true);
                                    return UnitValue.INSTANCE;
                                }
                                PlayerCallback playerCallback = requestPlayer.host;
                                String failedText = requestPlayer.activity.getString(R.string.tv_hicar_launch_failed);
                                playerCallback.showMessage(failedText);
                                return UnitValue.INSTANCE;
                            }
                            case 532: {
                                JSONObject projectAction = message.optJSONObject("ProjectAction");
                                if (projectAction == null) return UnitValue.INSTANCE;
                                Object object = projectAction.opt("Background");
                                // Background must be a JSON boolean; a string such as "true" is
                                // ignored.
                                Boolean backgroundValue = object instanceof Boolean ? (Boolean)object : null;
                                if (backgroundValue == null) return UnitValue.INSTANCE;
                                boolean background = backgroundValue;
                                DecoderHost decoderHost = messageChannel.store;
                                boolean foreground = !background;
                                HicarPlayer projectPlayer = decoderHost.player;
                                // refreshApps stays true only when the projection went to the
                                // background and visible is not FALSE. Background with visible
                                // null refreshes; background with visible FALSE, or any foreground
                                // change, does not.
                                boolean refreshApps = true;
                                if (!background) {
                                    projectPlayer.callback = null;
                                }
                                projectPlayer.ready = foreground;
                                if (!background || StringUtils.areEqual(projectPlayer.visible, Boolean.FALSE)) {
                                    refreshApps = false;
                                }
                                projectPlayer.setActive(foreground);
                                MessageChannel replyChannel = projectPlayer.channel;
                                if (replyChannel != null) {
                                    // The reply always reports success whenever a channel exists,
                                    // whatever the state change did.
                                    replyChannel.sendMessage(532, new JSONObject().put("ProjectActionResp", new JSONObject().put("RespCode", 100000)));
                                }
                                // The app list is requested again only if no list has arrived yet
                                // (busy is false), with the retry count reset to 3 and any queued
                                // retry removed.
                                if (refreshApps && !projectPlayer.busy) {
                                    projectPlayer.handler.removeCallbacks(projectPlayer.retryTask);
                                    projectPlayer.retryCount = 3;
                                    projectPlayer.requestAppList();
                                }
                                return UnitValue.INSTANCE;
                            }
                        }
                        return UnitValue.INSTANCE;
                    }
                    // A (re)started video stream ends any touch still held, rather than being
                    // logged.
                    if (StringUtils.areEqual(hicarEvent, NoticeEvent.VIDEO_STARTED)) {
                        hicarPlayer.drainEventQueue();
                        return UnitValue.INSTANCE;
                    }
                    // Every other event is only logged.
                    Log.d("HicarPlayer", hicarEvent.toString());
                    return UnitValue.INSTANCE;
                }
                case 5: {
                    EnumDescriptor enumDescriptor = (EnumDescriptor)this.first;
                    ElementMeta elementMeta = (ElementMeta)this.second;
                    LinkedHashMap<String, Integer> linkedHashMap = new LinkedHashMap<String, Integer>();
                    // validate runs before any names are collected, so a failure there throws
                    // before the map is built.
                    ECFieldPoint.validate(elementMeta, enumDescriptor);
                    int count = enumDescriptor.getElementsCount();
                    for (int i = 0; i < count; ++i) {
                        Iterable annotations = enumDescriptor.getElementAnnotations(i);
                        ArrayList<Object> aliases = new ArrayList<Object>();
                        for (Object object : annotations) {
                            if (!(object instanceof AliasAnnotation)) continue;
                            aliases.add(object);
                        }
                        // An element counts only if it carries exactly one AliasAnnotation; zero
                        // or two or more leave it out of the map.
                        AliasAnnotation aliasAnnotation = aliases.size() == 1 ? (AliasAnnotation)aliases.get(0) : null;
                        if (aliasAnnotation == null) continue;
                        String[] names = aliasAnnotation.names();
                        if (names == null) continue;
                        for (String name : names) {
                            String elementKind = StringUtils.areEqual(enumDescriptor.getKind(), EnumKind.ENUM) ? "enum value" : "property";
                            // A name already mapped throws, naming both elements. Example: element
                            // 0 and element 2 both list "a", so the exception cites elements 0 and
                            // 2. A name repeated inside one element's own list throws the same
                            // way.
                            if (linkedHashMap.containsKey(name)) {
                                throw new DecodeException2("The suggested name '" + name + "' for " + elementKind + " " + enumDescriptor.nameOf(i) + " is already one of the names for " + elementKind + " " + enumDescriptor.nameOf(((Number)MapUtils.getValue(linkedHashMap, name)).intValue()) + " in " + enumDescriptor);
                            }
                            linkedHashMap.put(name, i);
                        }
                    }
                    // An empty result is returned as the shared empty map instead; a non-empty one
                    // keeps the insertion order of the LinkedHashMap.
                    Map map = linkedHashMap.isEmpty() ? Collections.emptyMap() : linkedHashMap;
                    return map;
                }
                case 6: {
                    OneChannelManager oneChannelManager = (OneChannelManager)this.first;
                    LocalSocket localSocket = (LocalSocket)this.second;
                    AtomicBoolean running = oneChannelManager.running;
                    UsbBridge usbBridge = null;
                    try {
                        try {
                            // The 3-second timeout covers only the handshake; a peer that never
                            // sends its port number causes a timeout that the outer catch handles.
                            localSocket.setSoTimeout(3000);
                            DataInputStream input = new DataInputStream(localSocket.getInputStream());
                            DataOutputStream output = new DataOutputStream(localSocket.getOutputStream());
                            // The requested port is a 4-byte big-endian int; an unsupported one
                            // throws before any reply is written, and the finally block closes the
                            // socket.
                            int port = input.readInt();
                            if (!OneChannelManager.SUPPORTED_PORTS.contains(port)) {
                                String string = "Unsupported One channel " + port;
                                throw new IllegalArgumentException(string.toString());
                            }
                            // 0 = opened, 1 = refused, 2 = timed out, 3 = other failure
                            int status = 3;
                            try {
                                usbBridge = oneChannelManager.usbChannels.open(port);
                                status = 0;
                            }
                            catch (ConnectException e) {
                                status = 1;
                            }
                            catch (SocketTimeoutException e) {
                                status = 2;
                            }
                            catch (Exception e) {
                                Object notifier = DebugNotifier.INSTANCE;
                                DebugNotifier.log("One USB broker open failed port=" + port + ": " + e.getMessage());
                            }
                            // The reply is the four ASCII bytes USB1 followed by the 4-byte
                            // status, and it is sent even when opening failed, so the peer always
                            // learns the outcome.
                            output.writeBytes("USB1");
                            output.writeInt(status);
                            output.flush();
                            if (usbBridge != null) {
                                // The timeout is removed once bridged, because the copy loop below
                                // may wait on reads for any length of time.
                                localSocket.setSoTimeout(0);
                                Object notifier = DebugNotifier.INSTANCE;
                                DebugNotifier.log("One USB remote TCP confirmed port=" + port);
                                String threadName = "one-usb-rx-" + port;
                                // A separate named thread, tracked in threads, carries the other
                                // direction while this thread copies from the local socket to USB.
                                RxLoop rxLoop = new RxLoop(oneChannelManager, localSocket, usbBridge, port);
                                Thread thread = new Thread(new DispatchTask3(21, rxLoop, oneChannelManager), threadName);
                                oneChannelManager.threads.add(thread);
                                thread.start();
                                byte[] buffer = new byte[32768];
                                long total = 0L;
                                // Copying stops at end of stream or when running is cleared;
                                // running is checked again between partial writes.
                                while (running.get()) {
                                    int read = input.read(buffer);
                                    if (read < 0) break;
                                    int offset = 0;
                                    while (offset < read && running.get()) {
                                        // Partial writes advance offset. Example: 32768 bytes read
                                        // and two writes of 16384 finish the chunk with total up
                                        // by 32768.
                                        int written = usbBridge.write(offset, read - offset, buffer);
                                        // A negative result ends the bridge with an IOException; a
                                        // zero result is treated as a timeout, so a stalled write
                                        // cannot loop forever.
                                        if (written < 0) {
                                            throw new IOException("USB write terminated: " + written);
                                        }
                                        if (written == 0) {
                                            throw new SocketTimeoutException("USB write made no progress");
                                        }
                                        offset += written;
                                        total += (long)written;
                                    }
                                }
                                Object closedNotifier = DebugNotifier.INSTANCE;
                                DebugNotifier.log("One USB TX closed port=" + port + " bytes=" + total);
                            }
                        }
                        catch (Exception exception) {
                            // Errors are logged only while running is set; errors caused by
                            // shutdown are not logged.
                            if (running.get()) {
                                Object notifier = DebugNotifier.INSTANCE;
                                DebugNotifier.log("One USB IPC ended: " + exception.getMessage());
                            }
                        }
                    }
                    finally {
                        // Cleanup runs on every exit: the socket leaves the registry and is
                        // closed, then the bridge is closed with any error ignored.
                        oneChannelManager.registry.remove(localSocket);
                        NetworkHelper.closeSocket(localSocket);
                        if (usbBridge != null) {
                            try {
                                usbBridge.close();
                            }
                            catch (Throwable ignored) {
                            }
                        }
                    }
                    return UnitValue.INSTANCE;
                }
                case 7: {
                    GlassesSession glassesSession = (GlassesSession)this.first;
                    GlassesDisplayProfile glassesDisplayProfile = (GlassesDisplayProfile)this.second;
                    String profileName = glassesDisplayProfile.id;
                    String modelName = glassesSession.model.name;
                    // A profile the model does not declare throws before anything is logged or
                    // written.
                    if (!glassesSession.model.profiles.contains(glassesDisplayProfile)) {
                        String string = "Display profile " + profileName + " is not declared by " + glassesSession.model.displayName();
                        throw new IllegalArgumentException(string.toString());
                    }
                    Object notifier = DebugNotifier.INSTANCE;
                    DebugNotifier.log("set display profile model=" + modelName + " profile=" + glassesDisplayProfile);
                    boolean skipWrite = false;
                    // The current profile is read first only when the profile asks for it.
                    if (glassesDisplayProfile.requiresDeviceModeReadback) {
                        GlassesDisplayProfile current;
                        try {
                            current = glassesSession.getConnection().getCurrent();
                        }
                        catch (RuntimeException e) {
                            Object precheckNotifier = DebugNotifier.INSTANCE;
                            DebugNotifier.log("display precheck unavailable model=" + modelName + " error=" + e.getMessage());
                            current = null;
                        }
                        // The write is skipped only when the device's current profile equals the
                        // target; a failed read leaves current null, so the write goes ahead.
                        skipWrite = StringUtils.areEqual(current, glassesDisplayProfile);
                        DebugNotifier.log(StringConcat.of("display precheck model=", modelName, " current=", current != null ? current.id : null, " target=")
                                .append(profileName).append(" skip_write=").append(skipWrite).toString());
                    }
                    // ok stays true when the write is skipped, so a matching profile counts as
                    // success.
                    boolean ok = true;
                    if (!skipWrite) {
                        // The enqueue result becomes invoke's Boolean result.
                        ok = glassesSession.getConnection().enqueue(glassesDisplayProfile);
                        DebugNotifier.log(StringConcat.of("set display profile result model=", modelName, " profile=", profileName, " ok=").append(ok)
                                .toString());
                    }
                    return ok;
                }
                case 8: {
                    AppGridView appGridView = (AppGridView)this.first;
                    ListItem appInfo3 = (ListItem)this.second;
                    // Kind 8 passes the chosen item straight to the grid's action handler.
                    appGridView.actions.invoke(appInfo3);
                    return UnitValue.INSTANCE;
                }
                case 9: {
                    RfcommConnection rfcommConnection = (RfcommConnection)this.first;
                    BluetoothSocket bluetoothSocket = (BluetoothSocket)this.second;
                    try {
                        OutputStream outputStream = bluetoothSocket.getOutputStream();
                        while (true) {
                            // take blocks until a packet arrives; the poison pill, compared by
                            // identity, ends the loop without being written.
                            Object packet = rfcommConnection.outbox.take();
                            if (packet == RfcommConnection.poisonPill) break;
                            outputStream.write((byte[])packet);
                            outputStream.flush();
                            // lastActivity is stamped only after a packet has been written and
                            // flushed.
                            rfcommConnection.lastActivity = SystemClock.elapsedRealtime();
                        }
                        // Give the last write at least 200 ms before the socket is closed
                        long elapsed = SystemClock.elapsedRealtime() - rfcommConnection.lastActivity;
                        // Example: the last write was 50 ms ago, so the thread sleeps 150 ms. A
                        // lastActivity of 0 means nothing was written, and there is no wait.
                        if (rfcommConnection.lastActivity != 0L && elapsed < 200L) {
                            try {
                                Thread.sleep(200L - elapsed);
                            }
                            catch (InterruptedException interruptedException) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                    catch (IOException iOException) {
                        // Write errors are reported only while the socket is still open, so errors
                        // caused by closing it are not reported.
                        if (!rfcommConnection.isSocketClosed()) {
                            CryptoContext cryptoContext = rfcommConnection.listener;
                            String simpleName = iOException.getClass().getSimpleName();
                            String message = iOException.getMessage();
                            // The message is a fixed prefix, the exception's simple class name
                            // and, if there is one, a separator with its message.
                            String error = "\u5199\u5931\u8d25\uff1a".concat(simpleName.concat(message != null ? "\uff1a".concat(message) : ""));
                            ConnectionState hub = (ConnectionState)cryptoContext.primary;
                            int channelId = ((AuthChannelOpenEvent)cryptoContext.secondary).connectionChannel;
                            // The error text goes to the hub's session loop with the link's
                            // channel id.
                            hub.dispatch(channelId, hub.clientConnections, new ChannelErrorTask(hub, channelId, error, 0));
                        }
                    }
                    catch (InterruptedException interruptedException) {
                        // Restoring the interrupt flag keeps the interrupt visible to callers
                        // after the loop is left.
                        Thread.currentThread().interrupt();
                    }
                    try {
                        // Reached after a normal end, a write error or an interrupt; an error
                        // while closing is ignored.
                        bluetoothSocket.close();
                    }
                    catch (IOException ignored) {
                    }
                    return UnitValue.INSTANCE;
                }
                case 10: {
                    // Kinds 10 and 11 return the manager's current permission state for a USB
                    // device or accessory as a Boolean.
                    return ((UsbManager)this.first).hasPermission((UsbDevice)this.second);
                }
                case 11: {
                    return ((UsbManager)this.first).hasPermission((UsbAccessory)this.second);
                }
                case 12: {
                    // Kind 12 enqueues the profile directly and returns that result, with none of
                    // the declaration check or readback of kind 7.
                    return ((VitureV2Device)this.first).enqueue((GlassesDisplayProfile)this.second);
                }
            }
            // Every kind other than 0 to 12 lands here: the task is only posted and runs later on
            // the creator's handler thread.
            P2pGroupCreator p2pGroupCreator = (P2pGroupCreator)this.first;
            DispatchTask4 dispatchTask4 = (DispatchTask4)this.second;
            p2pGroupCreator.handler.post(dispatchTask4);
            return UnitValue.INSTANCE;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only lets this statement end the method
            // for the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them on run().
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves unchanged and
        // unwrapped, even a checked one.
        throw (T) thrown;
    }
}
