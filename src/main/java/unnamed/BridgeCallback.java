/*
 * A single Transform whose kind field picks one of six behaviours; target and argument are cast to
 * types that depend on kind, and input is the value handed to apply. Kind 0 pushes a JSON object
 * to the connected BLE device as a GATT notification. Kind 1 stores a file's current pointer. Kind
 * 2 derives a peer identity from a device-info payload and queues a service notice. Kind 3 encodes
 * an input event into channel writes and hands them to the session bridge. Kind 4 finishes a
 * natively rendered depth frame, and any other kind posts a throwable to a callback on an
 * executor. Any throwable is rethrown unwrapped.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class BridgeCallback implements Transform {
    /**
     * Picks the branch in transform: 0 to 4 are explicit cases and every other value falls to
     * default. A target or argument of the wrong type for that kind fails with ClassCastException
     * only when transform runs.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public BridgeCallback(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public Object apply(Object input) {
        // Same result as transform; this is the entry point for Transform callers.
        return transform(input);
    }

    public Object transform(Object input) {
        try {
            switch (kind) {
                case 0: {
                    // 通过 GATT 通知把 JSON 发给已连接的设备，API 33 起走新接口
                    CarlinkBleService service = (CarlinkBleService) target;
                    BluetoothDevice device = (BluetoothDevice) argument;
                    JSONObject json = (JSONObject) input;
                    // Each missing piece (server, service, characteristic) and a device other than
                    // the service's connectedDevice ends in a false result rather than an
                    // exception.
                    BluetoothGattServer server = service.gattServer;
                    if (server != null) {
                        BluetoothGattService gattService = server.getService(CarlinkBleService.CARLINK_SERVICE_UUID);
                        if (gattService != null) {
                            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(CarlinkBleService.CHARACTERISTIC_UUID_B);
                            if (characteristic != null && StringUtils.equalsSafe(service.connectedDevice, device)) {
                                String jsonStr = json.toString();
                                jsonStr.getClass();
                                byte[] bytes = ByteUtils.toBytes(jsonStr);
                                // On API 33 and later success means notifyChanged returned 0. On
                                // older levels && short-circuits, so no notification is sent if
                                // setValue fails, and false as the last argument asks for a
                                // notification rather than an indication.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    return FloatMath.notifyChanged(server, device, characteristic, bytes) == 0;
                                }
                                return characteristic.setValue(bytes)
                                        && server.notifyCharacteristicChanged(device, characteristic, false);
                            }
                        }
                    }
                    return false;
                }
                case 1: {
                    // 记录文件当前的写入位置
                    OffsetWriter target = (OffsetWriter) this.target;
                    RandomAccessFile file = (RandomAccessFile) argument;
                    ((Integer) input).getClass();
                    // The Integer input is only null-checked; the value written is the file's
                    // pointer at the moment the callback runs.
                    target.writeOffset(file.getFilePointer());
                    return UnitValue.INSTANCE;
                }
                case 2: {
                    // 分发会话控制载荷
                    ProtocolClient session = (ProtocolClient) target;
                    ResponseSink sink = (ResponseSink) argument;
                    ControlPayload payload = (ControlPayload) input;
                    // A null payload throws NullPointerException here, which leaves through
                    // rethrow before anything reaches the sink.
                    payload.getClass();

                    // 取出 deviceName 字段
                    if (payload instanceof DeviceInfoEvent) {
                        DeviceInfoEvent namePayload = (DeviceInfoEvent) payload;
                        JsonValue str = null;
                        Object v = namePayload.fields.get("deviceName");
                        if (v instanceof JsonValue) str = (JsonValue) v;
                        String deviceName = null;
                        // deviceName stays null unless the fields map holds a JsonValue under
                        // deviceName and that value is a string.
                        if (str != null && str.isString()) deviceName = str.text();

                        // 首次收到时根据设备 ID 的哈希生成对端信息
                        SpeakerSessionManager manager = session.audioChannel;
                        if (manager != null) {
                            String deviceId = namePayload.deviceId;
                            String configName = session.config.name;
                            // A null deviceId throws here, which also skips the sink append below.
                            deviceId.getClass();
                            // The identity is built only while peerDevice is null, so the first
                            // device-info payload fixes it and later payloads with other IDs do
                            // not replace it.
                            if (manager.peerDevice == null) {
                                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                                byte[] bytes = deviceId.getBytes(StandardCharsets.UTF_8);
                                bytes.getClass();
                                byte[] digest = sha.digest(bytes);
                                digest.getClass();
                                // The 32-byte SHA-256 digest is cut to its first 8 bytes before
                                // hex encoding, so the same deviceId always yields the same hexId.
                                byte[] first8 = Arrays.copyOf(digest, 8);
                                first8.getClass();
                                String hexId = MathUtils.toHex(false, first8);
                                if (deviceName != null) {
                                    TextUtils2.clip(40, deviceName);
                                }
                                String def;
                                // A null config name gives a null def; otherwise the name goes
                                // through clip with a limit of 32 before it is stored.
                                if (configName == null) {
                                    def = null;
                                } else {
                                    def = TextUtils2.clip(32, configName);
                                }
                                // 17 and the two strings are passed as they stand to the
                                // CryptoContext constructor.
                                manager.peerDevice = new CryptoContext(17, hexId, def);
                            }
                        }
                    }

                    // Reached for every payload type, handed on as a service notice. An exception
                    // from the digest step skips this append.
                    sink.events.add(new ServiceNotice(payload));
                    return UnitValue.INSTANCE;
                }
                case 3: {
                    // 把输入事件编码为远程控制数据，发往已打开的通道
                    ConnectionState state = (ConnectionState) this.target;
                    SessionEvent event = (SessionEvent) this.argument;
                    ((Long)input).getClass();
                    SessionHandler bridge = state.bridge;
                    bridge.getClass();
                    event.getClass();
                    WirelessSession session2 = (WirelessSession) bridge.session;
                    session2.getClass();
                    List frames;
                    // A closed session, a missing negotiation, or a closed receiver each give an
                    // empty frame list, which is still passed to enqueueAndDrain.
                    if (session2.closed) {
                        frames = EmptyCollections.INSTANCE;
                    } else {
                        ReceiverSession receiver = session2.negotiation;
                        if (receiver == null) {
                            frames = EmptyCollections.INSTANCE;
                        } else {
                            Iterable commands;
                            if (receiver.closed) {
                                commands = EmptyCollections.INSTANCE;
                            } else if (event instanceof CarDataMessage) {
                                CarDataMessage message = (CarDataMessage) event;
                                commands = receiver.sendCarData(message.type, message.data);
                            } else {
                                MultiWrapper hiSight = receiver.hiSightSession;
                                if (hiSight == null) {
                                    commands = EmptyCollections.INSTANCE;
                                } else {
                                    HiSightConnection hi = (HiSightConnection) hiSight.target;
                                    // When neither landscape nor lowLatency is set, transform logs
                                    // a warning and returns null without calling enqueueAndDrain.
                                    if (!hi.displayConfig.landscape && !hi.displayConfig.lowLatency) {
                                        Logger2.warn("配置没有启用任何输入");
                                        return null;
                                    }
                                    Channel3 channel = Channel3.REMOTE_CONTROL;
                                    List payloads;
                                    // Reading the encoder, the active flag and the torn-down flag,
                                    // then encoding, all happen under remoteLock, so they are seen
                                    // as one consistent state.
                                    synchronized (hi.remoteLock) {
                                        RemoteCipher encoder = hi.remoteCipher;
                                        // A null encoder, inactive remote control, or a torn-down
                                        // connection gives an empty payload list and no writes.
                                        if (encoder == null || !hi.remoteControlActive || hi.tornDown) {
                                            payloads = EmptyCollections.INSTANCE;
                                        } else {
                                            event.getClass();
                                            byte[] encoded_data;
                                            if (event instanceof TouchGestureUpdate) {
                                                TouchGestureUpdate touch = (TouchGestureUpdate) event;
                                                encoded_data = encoder.touchEvent(touch.action, touch.points, touch.width, touch.height);
                                            } else if (event instanceof ActionHolder) {
                                                Direction action = ((ActionHolder) event).action;
                                                // Key events are encoded with 4 and 0L as given,
                                                // alongside the Direction from the holder.
                                                encoded_data = encoder.keyEvent(action, 4, 0L);
                                            } else {
                                                // Any other event type is logged, and a payload with
                                                // null data is still built on the remote-control
                                                // channel.
                                                Logger2.logUnhandled();
                                                encoded_data = null;
                                            }
                                            payloads = BluetoothSupport.listOf(new EncodedPayload(channel, encoded_data));
                                        }
                                    }
                                    ArrayList<Object> collected = new ArrayList<>(4);
                                    // Each payload is matched to a receiver channel by its header;
                                    // only channels that exist and are OPEN get a WriteCommand
                                    // carrying their id, and the rest are dropped without notice.
                                    for (HiSightItem item : (List<HiSightItem>) payloads) {
                                        if (item instanceof EncodedPayload) {
                                            EncodedPayload payload = (EncodedPayload) item;
                                            channel = payload.header;
                                            byte[] data = payload.body;
                                            Channel5 ch = receiver.channelForHiSight(channel);
                                            if (ch != null && ch.state == ChannelState2.OPEN) {
                                                int chId = ch.id;
                                                collected.add(new WriteCommand(chId, data));
                                            }
                                        }
                                    }
                                    commands = collected;
                                }
                            }
                            // The sizing hint falls back to 10 when commands gives no usable size.
                            int cap = CollectionSizes.sizeHint(commands, 10);
                            ArrayList<WrappedDisplayState> mapped = new ArrayList<>(cap);
                            // Every command is wrapped one-to-one, so the frame count equals the
                            // command count.
                            for (DisplayState d : (Iterable<DisplayState>) commands) {
                                mapped.add(new WrappedDisplayState(d));
                            }
                            frames = mapped;
                        }
                    }
                    // transform returns whatever enqueueAndDrain returns, including when the frame
                    // list is empty.
                    return bridge.enqueueAndDrain(frames);
                }
                case 4: {
                    // Native 深度帧渲染完成后的回调（含 Vulkan 渲染结果）
                    StereoRenderer renderer = (StereoRenderer) this.target;
                    DepthFrame frame = (DepthFrame) this.argument;
                    Object nativeOutput = ((ResultBox) input).value;
                    // 帧成为待显示帧后，由下一帧替换时释放
                    boolean releaseFrame = true;
                    try {
                        // A stop seen before parsing drops the frame; finally still releases it
                        // and calls finishFrame.
                        if (renderer.stopped.get()) return UnitValue.INSTANCE;
                        ECFieldPoint.validateFrame(nativeOutput);
                        NativeResult nativeResult = NativeResult.parse((String) nativeOutput);
                        double renderMs = nativeResult.renderMs;
                        double renderSubmitMs = nativeResult.submitMs;
                        if (!nativeResult.success) {
                            // A not-ready output surface is only reported as a status; other
                            // failures are logged and dispatched as errors only while the renderer
                            // is not stopped.
                            if (TextUtils2.containsIgnoreCase(nativeResult.message, "output surface is not ready", true)) {
                                renderer.reportStatus("stereo surface not ready for render");
                            } else if (!renderer.stopped.get()) {
                                Log.e("ArctrlMirrorDepth", "Vulkan render failed for 2D-to-3D frame id=" + frame.id + ": " + nativeResult.message);
                                renderer.dispatcher.handle("Native 2D-to-3D render failed: " + nativeResult.message);
                            }
                            return UnitValue.INSTANCE;
                        }
                        // completed counts only successful renders; it is the value passed to
                        // shouldLog and printed in the log line.
                        long completed = renderer.completedCount.incrementAndGet();
                        // Detailed timings are logged for sampled frames and for any completion
                        // count that shouldLog accepts.
                        if (frame.sampled || StereoRenderer.shouldLog(completed)) {
                            // Serial work adds preparation, the QNN stage and render submit time,
                            // for example 4.0 + 10.0 + 2.5 = 16.5 ms.
                            double serialWork = frame.prepareMs + frame.qnnStageMs + renderSubmitMs;
                            long startNanos = frame.startNanos;
                            // Latency is measured from the frame's start timestamp on the same
                            // elapsedRealtimeNanos clock, for example 33,000,000 ns elapsed gives
                            // 33.0 ms.
                            double latencyMs = (double) (SystemClock.elapsedRealtimeNanos() - startNanos) / 1_000_000.0;
                            Log.i("ArctrlMirrorDepth",
                                  "Native depth frame ready id=" + frame.id
                                          + " source=" + frame.sourceWidth + "x" + frame.sourceHeight
                                          + " prepareMs=" + StereoRenderer.format(frame.prepareMs)
                                          + " captureMs=" + StereoRenderer.format(frame.captureMs)
                                          + " tensorMs=" + StereoRenderer.format(frame.tensorMs)
                                          + " inputCopyMs=" + StereoRenderer.format(frame.inputCopyMs)
                                          + " qnnMs=" + StereoRenderer.format(frame.qnnMs)
                                          + " uploadMs=" + StereoRenderer.format(frame.uploadMs)
                                          + " qnnStageMs=" + StereoRenderer.format(frame.qnnStageMs)
                                          + " renderMs=" + StereoRenderer.format(renderMs)
                                          + " renderSubmitMs=" + StereoRenderer.format(renderSubmitMs)
                                          + " serialWorkMs=" + StereoRenderer.format(serialWork)
                                          + " latencyMs=" + StereoRenderer.format(latencyMs)
                                          + " completed=" + completed);
                            Log.i("ArctrlMirrorDepth", "Renderer presented native RGB+depth stereo frame id=" + frame.id);
                        }
                        DepthFrame stalePendingFrame = null;
                        // stopped is checked again under stateLock, so a stop that lands after the
                        // first check cannot install a new pending frame.
                        synchronized (renderer.stateLock) {
                            if (renderer.stopped.get()) {
                                return UnitValue.INSTANCE;
                            }
                            stalePendingFrame = renderer.pendingFrame;
                            renderer.pendingFrame = frame;
                        }
                        // The displaced pending frame is released outside the lock and by id,
                        // since this frame now takes its place.
                        if (stalePendingFrame != null) {
                            renderer.host.process(stalePendingFrame.id);
                        }
                        releaseFrame = false;
                    } catch (Throwable renderError) {
                        // Exceptions from parsing or rendering stay in this branch; they are
                        // logged, and reported to the dispatcher only while the renderer runs.
                        Log.e("ArctrlMirrorDepth", "Failed to render native ZipDepth frame id=" + frame.id, renderError);
                        if (!renderer.stopped.get()) {
                            String reason = renderError.getMessage();
                            // Throwables without a message are reported by their simple class
                            // name.
                            if (reason == null) reason = renderError.getClass().getSimpleName();
                            renderer.dispatcher.handle("Native depth frame render failed: " + reason);
                        }
                    } finally {
                        if (releaseFrame) {
                            renderer.host.process(frame.id);
                        }
                        // finishFrame runs on every path, including early returns and caught
                        // failures, so each callback is matched by exactly one finishFrame call.
                        renderer.finishFrame();
                    }
                    return UnitValue.INSTANCE;
                }
                default: {
                    // 在指定的执行器上把异常交给回调
                    Executor executor = (Executor) this.target;
                    DeviceCallback callback = (DeviceCallback) this.argument;
                    Throwable throwable = (Throwable) input;
                    // A null throwable fails here, before anything is posted.
                    throwable.getClass();
                    // The callback runs on the executor's thread rather than the caller's; 15 is
                    // passed to ReceiverTask as given.
                    executor.execute(new ReceiverTask(15, callback, throwable));
                    return UnitValue.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Passes the original throwable on unchanged, so checked exceptions such as those from
            // MessageDigest or RandomAccessFile leave transform without a wrapper.
            throw rethrow(thrown);
        }
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked at run time, so checked exceptions are
        // thrown as they are; the RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
