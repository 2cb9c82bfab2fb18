/*
 * Chooses how the glasses' control network is reached, starts and binds a separate SDK service
 * process on it, waits for that service, then initialises the native renderer and relays device
 * events to a consumer. start first runs network selection: under AUTO or SYSTEM policy a system
 * probe decides. If the probe fails and the policy allows it, USB ownership is checked and a USB
 * broker is started, and its address goes both to the native bridge and into the service intent.
 * After the service broadcasts readiness, start waits for cooperative output and passes this
 * object to renderer.initializeOne, which later calls onOutputStarted and onDeviceEvent to apply
 * the display policy. The cancelled flag and both latches are shared with cancelStartup, close and
 * the broadcast receiver, and close undoes only the startup steps whose flags record success.
 */
package com.nortevo.arctrl.arglasslib3dof;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.system.OsConstants;
import android.util.Log;

import com.nortevo.arglass.NativeBridge;
import com.nortevo.arglass.tracking.RenderSession;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import unnamed.ArDeviceHelper;
import unnamed.ArrayHashUtils;
import unnamed.ApiCompat;
import unnamed.ConnectedGlasses;
import unnamed.DebugNotifier;
import unnamed.DeviceInfo;
import unnamed.DeviceRuntime;
import unnamed.DisplayControls;
import unnamed.DisplayControlsImpl;
import unnamed.ECFieldPoint;
import unnamed.FrameSample;
import unnamed.LegacyDisplay;
import unnamed.Logger2;
import unnamed.NetworkKind;
import unnamed.NetworkPolicy;
import unnamed.NetworkSelection;
import unnamed.OneChannelManager;
import unnamed.RadixChecker;
import unnamed.StringUtils;
import unnamed.SystemNetwork;
import unnamed.SystemProbe;
import unnamed.SystemServices;

/** Selects the XREAL One network and runs the SDK service process on top of it. */
public final class OneCooperativeDeviceRuntime implements DeviceRuntime, RenderSession.DeviceEventListener {
    /**
     * The receiver below filters on these three actions: READY releases the ready latch, STOPPED
     * releases the stopped latch, and CONTROL forwards a control event.
     */
    private static final String ACTION_READY = "com.example.arctrl.arglasslib3dof.X1_SERVICE_READY";
    private static final String ACTION_STOPPED = "com.example.arctrl.arglasslib3dof.X1_SERVICE_STOPPED";
    private static final String ACTION_CONTROL = "com.example.arctrl.arglasslib3dof.X1_CONTROL_ACTION";

    private final android.content.Context context;
    private final NativeRenderer renderer;
    /**
     * Passed inverted to renderer.initializeOne, so true requests single buffering.
     */
    private final boolean singleBuffer;
    private final NetworkPolicy networkPolicy;
    private final DisplayControls displayControls = new DisplayControlsImpl();
    /**
     * Set by cancelStartup and close; start checks it between steps, and emit and the receiver
     * drop work once it is set.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Released by the READY broadcast or by cancelStartup, so start's 45-second wait can end
     * early.
     */
    private final CountDownLatch ready = new CountDownLatch(1);
    /**
     * Touched only from onSdkDeviceEvent, which caps it at 32 ids.
     */
    private final java.util.Set<Integer> observedSdkEvents =
            new java.util.HashSet<Integer>();

    /**
     * Cleared by cancelStartup and close so that emit silently drops later events.
     */
    private volatile Consumer<FrameSample> events;
    /**
     * Owns the chosen network (system handle or USB broker) from the end of selection until close
     * releases it.
     */
    private NetworkSelection network;
    /**
     * Written by start and applyDisplayPolicy and read through getBrightnessDescription, hence
     * volatile.
     */
    private volatile String brightnessDescription = "";
    private boolean lowPersistence;
    private boolean applyOneDisplayDefaults;
    /**
     * Starts at -1 so the first wear event always counts as a change.
     */
    private int lastWearingState = -1;
    /**
     * These four flags record which startup steps succeeded so close releases exactly those;
     * closed also makes close idempotent.
     */
    private boolean bound;
    private boolean requested;
    private boolean registered;
    private boolean closed;
    /**
     * Copied from the READY broadcast's "error" extra; null means the service reported success.
     */
    private volatile String serviceError;
    /**
     * Released only by the STOPPED broadcast; close waits on it after stopping the service.
     */
    private final CountDownLatch stopped = new CountDownLatch(1);

    /**
     * Defaults to single buffering and the AUTO network policy.
     */
    public OneCooperativeDeviceRuntime(android.content.Context context, NativeRenderer renderer) {
        this(context, renderer, true);
    }

    public OneCooperativeDeviceRuntime(android.content.Context context, NativeRenderer renderer,
                                       boolean singleBuffer) {
        this(context, renderer, singleBuffer, NetworkPolicy.AUTO);
    }

    /**
     * The boolean form never selects AUTO: true forces the USB path, false allows the system
     * network only.
     */
    public OneCooperativeDeviceRuntime(android.content.Context context, NativeRenderer renderer,
                                       boolean singleBuffer, boolean usbCompatibility) {
        this(context, renderer, singleBuffer,
                usbCompatibility ? NetworkPolicy.USB_COMPATIBILITY : NetworkPolicy.SYSTEM);
    }

    public OneCooperativeDeviceRuntime(android.content.Context context, NativeRenderer renderer,
                                       boolean singleBuffer, NetworkPolicy networkPolicy) {
        // The application context keeps the receiver registration and service binding independent
        // of the caller's component lifecycle.
        this.context = context.getApplicationContext();
        this.renderer = renderer;
        this.singleBuffer = singleBuffer;
        this.networkPolicy = Objects.requireNonNull(networkPolicy);
    }

    @Override
    public boolean supports(DeviceInfo connection) {
        // Only connections whose track is a LegacyDisplay are handled.
        return connection.track instanceof LegacyDisplay;
    }

    public void start(ConnectedGlasses glasses, Consumer<FrameSample> events)
            throws IOException, InterruptedException {
        start(glasses, events, true);
    }

    @Override
    public void start(
            ConnectedGlasses glasses,
            Consumer<FrameSample> events,
            boolean lowPersistence)
            throws IOException, InterruptedException {
        // Models other than the one matched here get a fixed brightness description, and
        // applyDisplayPolicy does nothing for them.
        this.lowPersistence = lowPersistence;
        applyOneDisplayDefaults = "xreal_one".equals(glasses.model.id);
        if (!applyOneDisplayDefaults) {
            brightnessDescription = "亮度：沿用眼镜设置";
        }
        // The consumer is stored before the cancellation check, so a null consumer fails even for
        // a cancelled start.
        this.events = Objects.requireNonNull(events);
        if (cancelled.get()) {
            Logger2.info("One startup cancelled");
            return;
        }
        // Non-USB connections return normally with no network selected and nothing to release.
        var usb = glasses.endpoint;
        var device = usb == null ? null : usb.device;
        if (device == null) {
            Logger2.warn("This glasses connection is not USB");
            return;
        }

        // Prefer the Android system network; fall back to the USB broker only when allowed.
        DebugNotifier.reset(context);
        ArDeviceHelper.recordNetworkEvidence(context, device, "selection-start", "policy=" + networkPolicy, null);
        RadixChecker.throwIfCancelled(cancelled::get);
        var connectivity = (ConnectivityManager) SystemServices.getConnectivityService(context);
        // Created only when the policy permits the system path; it is closed if the USB path is
        // taken or selection fails, otherwise the selection owns it.
        SystemNetwork systemNetwork = networkPolicy != NetworkPolicy.USB_COMPATIBILITY
                ? new SystemNetwork(connectivity) : null;
        // Tracks the last step reached so the failure log and evidence name where selection
        // stopped.
        String stage = "system-probe";
        NetworkSelection selection = null;
        try {
            // Kept as the reason when the USB_COMPATIBILITY policy skips the probe entirely.
            String reason = "explicit USB override";
            if (networkPolicy != NetworkPolicy.USB_COMPATIBILITY) {
                SystemProbe probe = RadixChecker.probeSystem(connectivity, cancelled::get);
                boolean vpnBlocked = probe.vpnBlocked;
                int errno = probe.errno;
                RadixChecker.log("system probe completed errno=" + errno + " vpnBlocked=" + vpnBlocked);
                RadixChecker.throwIfCancelled(cancelled::get);
                // Decision table: errno 0 selects the system network; any failure under SYSTEM
                // throws; under AUTO a VPN block or EADDRNOTAVAIL falls through to USB and any
                // other errno throws. For example, AUTO with errno EADDRNOTAVAIL and no VPN block
                // leaves selection null with the NO_ANDROID_NETWORK reason.
                if (errno == 0) {
                    RadixChecker.log("selected=SYSTEM reason=control TCP reachable");
                    ArDeviceHelper.recordNetworkEvidence(context, device, "selected-system", "control TCP reachable", null);
                    selection = new NetworkSelection(
                            NetworkKind.SYSTEM, "control TCP reachable", null, systemNetwork, 4);
                } else if (networkPolicy == NetworkPolicy.SYSTEM) {
                    throw new IOException("One system network unavailable errno=" + errno);
                } else if (vpnBlocked) {
                    reason = "VPN_BLOCKED errno=" + errno;
                } else if (errno != OsConstants.EADDRNOTAVAIL) {
                    throw new IOException("One system network exists but control TCP failed errno="
                            + errno + "; USB takeover not justified");
                } else {
                    reason = "NO_ANDROID_NETWORK after 3000ms";
                }
            }
            if (selection == null) {
                RadixChecker.throwIfCancelled(cancelled::get);
                stage = "usb-ownership-check";
                ArDeviceHelper.recordNetworkEvidence(context, device, "usb-ownership-check", reason, null);
                // USB ownership is verified before the broker is started on the device.
                RadixChecker.requireUsbOwnership(
                        (UsbManager) SystemServices.getUsbService(context), device);
                // The USB path does not use the system network, so its handle is released before
                // the broker starts.
                if (systemNetwork != null) systemNetwork.close();
                RadixChecker.throwIfCancelled(cancelled::get);
                stage = "usb-start";
                OneChannelManager usbBroker = OneChannelManager.start(context, device);
                // Once the broker is running, any later failure closes it, and a failure in that
                // close is attached as a suppressed exception to the original.
                try {
                    RadixChecker.throwIfCancelled(cancelled::get);
                    stage = "usb-configure-process";
                    NativeBridge.INSTANCE.setOneUsbBrokerAddress(usbBroker.brokerAddress);
                    RadixChecker.log("selected=USB_COMPATIBILITY reason=".concat(reason));
                    ArDeviceHelper.recordNetworkEvidence(context, device, "selected-usb", reason, null);
                    selection = new NetworkSelection(
                            NetworkKind.USB_COMPATIBILITY, reason, usbBroker, null, 8);
                } catch (Throwable exception) {
                    try {
                        usbBroker.close();
                    } catch (Throwable closeFailure) {
                        exception.addSuppressed(closeFailure);
                    }
                    throw exception;
                }
            }
        } catch (Throwable exception) {
            // Every selection failure, checked or not, releases the system handle, logs the stage,
            // records evidence and rethrows the same exception.
            if (systemNetwork != null) systemNetwork.close();
            String name = exception.getClass().getName();
            String message = exception.getMessage();
            RadixChecker.log("selection failed stage=" + stage + ": " + name + ": " + message);
            ArDeviceHelper.recordNetworkEvidence(context, device, "selection-failed",
                    "policy=" + networkPolicy + " failedStage=" + stage, exception);
            throw exception;
        }
        // Stored before the cancellation check so that close can still release a network chosen
        // just before cancellation.
        this.network = selection;
        if (cancelled.get()) {
            Logger2.info("One startup cancelled");
            return;
        }

        // Registering before the service is started ensures the READY broadcast cannot arrive
        // unheard.
        var filter = new android.content.IntentFilter(ACTION_READY);
        filter.addAction(ACTION_STOPPED);
        filter.addAction(ACTION_CONTROL);
        ApiCompat.registerReceiver(context, receiver, filter);
        registered = true;
        var intent = new android.content.Intent(context, X1SdkService.class);
        intent.putExtra("applyOneScreenDefaults", applyOneDisplayDefaults);
        intent.putExtra(
                "requireDpInputReadback", !"xreal_aura".equals(glasses.model.id));
        // Only the USB path has a broker, so only that path adds the broker extra.
        String brokerAddress = network.usb == null ? null : network.usb.brokerAddress;
        if (brokerAddress != null) intent.putExtra("one_usb_broker", brokerAddress);
        // Failures from here on are logged and return normally; callers see no exception, and the
        // flags leave close to undo what was done.
        if (context.startService(intent) == null) {
            Logger2.info("Cannot start XREAL One service process");
            return;
        }
        requested = true;
        // Binding follows a successful start, so requested is true whenever bound is.
        bound = context.bindService(intent, binding, android.content.Context.BIND_AUTO_CREATE);
        if (!bound) {
            Logger2.info("Cannot bind XREAL One service process");
            return;
        }
        // A cancelStartup during this wait releases the latch, so await returns true and the next
        // check reports the cancellation.
        if (!ready.await(45, TimeUnit.SECONDS)) {
            Logger2.info("XREAL One service routes did not become ready");
            return;
        }
        if (cancelled.get()) {
            Logger2.info("One startup cancelled");
            return;
        }
        if (serviceError != null) {
            Logger2.info(serviceError);
            return;
        }
        // Blocks until cooperative output is available or the cancellation supplier turns true.
        LibraryDisplayOutput.awaitCooperativeOutput(
                context,
                cancelled::get);
        // A non-null result is an error message; this object is passed as the listener that
        // receives onOutputStarted and onDeviceEvent.
        String initializationError = renderer.initializeOne(context, !singleBuffer, this);
        if (initializationError != null) {
            Logger2.info(initializationError);
            return;
        }
        if (cancelled.get()) Logger2.info("One startup cancelled");
    }

    public DisplayControls displayControls() {
        return displayControls;
    }

    public String getBrightnessDescription() {
        return brightnessDescription;
    }

    public String getNetworkDescription() {
        // Reads the field once because close sets it to null.
        NetworkSelection current = network;
        if (current == null) return "One 网络：等待选择";
        return "One 网络：" + current.kind + " (" + current.reason + ")";
    }

    @Override
    public boolean onDeviceEvent(FrameSample event) {
        // Re-apply the display policy when the glasses are put on again.
        if (event.type == 1) {
            // Value 1 means worn; repeated values are ignored. With output started, values 1, 1,
            // 0, 1 reapply the policy on the first and fourth events only, and only those return
            // true.
            boolean worn = event.value == 1;
            if (event.value == lastWearingState) return false;
            lastWearingState = event.value;
            if (applyOneDisplayDefaults && outputStarted && worn) {
                applyDisplayPolicy();
                return true;
            }
        }
        return false;
    }

    /**
     * Set by onOutputStarted; keeps onDeviceEvent from applying the display policy before output
     * exists.
     */
    private boolean outputStarted;

    @Override
    public void onOutputStarted() {
        // Once startup is cancelled, output start is ignored and the policy is never applied.
        if (cancelled.get()) return;
        outputStarted = true;
        applyDisplayPolicy();
    }

    private void applyDisplayPolicy() {
        if (!applyOneDisplayDefaults) return;
        try {
            // The returned description is shown through DebugNotifier, while brightnessDescription
            // reports a summary that depends only on lowPersistence.
            String description =
                    ECFieldPoint.apply(
                            displayControls,
                            lowPersistence,
                            cancelled::get);
            brightnessDescription = lowPersistence ? "低余晖：沿用固件启动策略"
                    : "显示设置已确认（见读回日志）";
            DebugNotifier.show(context, description);
            Log.i("Library3DoF", "One display policy applied lowPersistence="
                    + lowPersistence + "; " + description);
        } catch (RuntimeException exception) {
            // During cancellation the failure propagates; otherwise it is recorded as the
            // brightness description and shown, not thrown.
            if (cancelled.get()) throw exception;
            brightnessDescription =
                    "显示设置未确认：" + exception.getMessage();
            Log.w("Library3DoF", brightnessDescription, exception);
            DebugNotifier.show(context, brightnessDescription);
        }
    }

    private void emit(FrameSample event) {
        // Reads the volatile consumer once so a concurrent cancel cannot null it between the check
        // and the call.
        var current = events;
        if (!cancelled.get() && current != null) current.accept(event);
    }

    public void onSdkDeviceEvent(int eventId, byte[] payload, byte[] text) {
        if (cancelled.get()) return;
        // 只记录每个事件 id 的首个样本（最多 32 个 id）。
        if (observedSdkEvents.size() < 32 && observedSdkEvents.add(eventId)) {
            Log.i("Library3DoF", "One SDK event kind=" + eventId + " payloadBytes="
                    + (payload == null ? 0 : payload.length));
        }
        // Missing text becomes an empty message.
        String message = text == null ? "" : new String(text, StandardCharsets.UTF_8);
        // Little-endian int from the first four payload bytes.
        int scalar = 0;
        if (payload != null && payload.length >= 4) {
            // For example, payload bytes 02 00 00 00 give 2; payloads shorter than four bytes
            // leave 0.
            scalar = (payload[0] & 0xFF)
                    | ((payload[1] & 0xFF) << 8)
                    | ((payload[2] & 0xFF) << 16)
                    | ((payload[3] & 0xFF) << 24);
        }
        // Event 2024 with scalar 1 or 2 becomes a type-1 sample with value 1 or 0; other scalars
        // fall through to the generic sample.
        if (eventId == 2024 && (scalar == 1 || scalar == 2)) {
            emit(new FrameSample(
                    message, 1, scalar == 1 ? 1 : 0));
            return;
        }
        if (eventId == 2000 || eventId == 2001 || eventId == 2027) {
            // These three ids map to type-2 samples with values 1, 2 and 3 in that order.
            int wearingState = eventId == 2000 ? 1 : eventId == 2001 ? 2 : 3;
            emit(new FrameSample(message, 2, wearingState));
            return;
        }
        // Every other event becomes a type-4 sample with value 0.
        emit(new FrameSample(message, 4, 0));
    }

    @Override
    public void cancelStartup() {
        // Sets the flag, drops the consumer, releases the ready latch so a blocked start returns,
        // and tells the renderer to abandon its own startup.
        cancelled.set(true);
        events = null;
        ready.countDown();
        renderer.cancelOneStartup();
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        // Cancellation is set first so that events and control broadcasts arriving during shutdown
        // are dropped.
        cancelled.set(true);
        events = null;
        try {
            if (bound) {
                context.unbindService(binding);
                bound = false;
            }
            if (requested) {
                context.stopService(new android.content.Intent(context, X1SdkService.class));
                requested = false;
                // Wait until X1SdkService broadcasts that it has stopped.
                if (!stopped.await(10, TimeUnit.SECONDS)) {
                    // Even when this throws, the finally blocks below still run the remaining
                    // cleanup.
                    throw new IllegalStateException("One service shutdown was not acknowledged");
                }
            }
        } catch (InterruptedException exception) {
            // Restores the interrupt flag before converting the interruption into an unchecked
            // exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("One service shutdown interrupted", exception);
        } finally {
            try {
                // Runs regardless of how far startup got; the nested finally blocks make each
                // later step run even if an earlier one throws.
                X1DefaultClients.stop(context);
            } finally {
                try {
                    if (registered) {
                        context.unregisterReceiver(receiver);
                        registered = false;
                    }
                } finally {
                    if (network != null) {
                        try {
                            network.close();
                        } finally {
                            network = null;
                        }
                    }
                }
            }
        }
    }

    private final android.content.BroadcastReceiver receiver =
            new android.content.BroadcastReceiver() {
                @Override
                public void onReceive(android.content.Context context, android.content.Intent intent) {
                    // STOPPED is handled before the cancellation check because close sets
                    // cancelled before waiting for this acknowledgement.
                    if (ACTION_STOPPED.equals(intent.getAction())) {
                        stopped.countDown();
                        return;
                    }
                    if (ACTION_CONTROL.equals(intent.getAction())) {
                        if (cancelled.get()) return;
                        int type = intent.getIntExtra("type", 0);
                        int value0 = intent.getIntExtra("parameter1", 0);
                        int value1 = intent.getIntExtra("parameter2", 0);
                        // A control action with type 32 and first parameter 1 signals the
                        // renderer; every control action also emits a generic sample.
                        if (type == 32 && value0 == 1) {
                            renderer.signalOneDpReady();
                        }
                        ByteBuffer.allocate(8)
                                .order(ByteOrder.LITTLE_ENDIAN)
                                .putInt(value0)
                                .putInt(value1)
                                .array();
                        emit(new FrameSample(
                                "XREAL One control action", 4, 0));
                        return;
                    }
                    if (!ACTION_READY.equals(intent.getAction())) return;
                    // The error is stored before the countdown so start reads it only after await
                    // returns.
                    serviceError = intent.getStringExtra("error");
                    ready.countDown();
                }
            };

    private final ServiceConnection binding = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("Library3DoF", "One cooperative service bound: " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnection is reported to the consumer as a type-3 sample.
            Log.e("Library3DoF", "One cooperative service disconnected: " + name);
            emit(new FrameSample("One 协作服务断开",
                                 3,
                                 0));
        }
    };
}
