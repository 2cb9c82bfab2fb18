/*
 * Manages one connection to a pair of AR glasses, from picking and permission-checking the glasses
 * to starting, feeding and closing the session. connect checks the glasses are still attached and
 * have the needed permissions, then startSession picks single-device mode (1) or cooperative mode
 * (2) and queues the start work. Most work after start runs on a private single-thread executor,
 * and listener callbacks are posted to callbackExecutor. The closed, started and cooperationMode
 * fields are shared between these paths; closed and started are checked under the object's monitor
 * before new work is queued.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.nortevo.arctrl.arglasslib3dof.NativeRenderer;
import com.nortevo.arctrl.arglasslib3dof.OneCooperativeDeviceRuntime;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CooperativeSession implements AutoCloseable {
    public final Context context;
    public final TaskExecutor callbackExecutor;
    public final NativeRenderer deviceController;
    public final RuntimeHolder runtimeHolder;
    public final OneCooperativeDeviceRuntime cooperativeRuntime;
    public final RendererBridge sessionConfig;
    public final boolean allowRecovery;
    public final boolean debugLogging;
    public final GlassesManager deviceSelector;
    /**
     * Tasks run one at a time in submission order, so the close task queued by closeAsync runs
     * after any start or event tasks queued earlier.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every closeAsync call returns this same future, whether or not it was the call that began
     * closing.
     */
    public final CompletableFuture<Void> closeFuture = new CompletableFuture<>();
    public final AtomicBoolean connecting = new AtomicBoolean();
    /** Set once the attached glasses are reported gone, so only one listener reports it. */
    public final AtomicBoolean disconnectReported = new AtomicBoolean();
    /**
     * Volatile because resetDisplay reads it without holding the monitor.
     */
    public volatile boolean closed;
    public boolean started;
    public boolean paused;
    // 2 when the glasses take part in cooperative tracking, otherwise 1
    public volatile int cooperationMode = 1;
    public volatile InputSession activeInput;
    public volatile ConnectedGlasses activeRequest;
    /** Chosen before start: side-by-side stereo output on the glasses. */
    public boolean stereoOutput;

    public CooperativeSession(
            UltrawideController owner,
            TaskExecutor callbackExecutor,
            NativeRenderer deviceController,
            RendererBridge sessionConfig,
            RuntimeHolder runtimeHolder,
            OneCooperativeDeviceRuntime cooperativeRuntime,
            boolean allowRecovery,
            boolean debugLogging
    ) {
        // Only the owner's application context is kept, not the owner itself.
        this.context = owner.getApplicationContext();
        this.callbackExecutor = callbackExecutor;
        this.deviceController = deviceController;
        this.sessionConfig = sessionConfig;
        this.allowRecovery = allowRecovery;
        this.debugLogging = debugLogging;
        this.runtimeHolder = runtimeHolder;
        this.cooperativeRuntime = cooperativeRuntime;
        this.deviceSelector = new GlassesManager(
                context, callbackExecutor, new MultiWrapper(19, this));
    }

    @Override
    public final void close() {
        closeAsync();
    }

    /**
     * Only the first call does any work; the flag is set under the lock, so concurrent callers
     * cannot both queue a close task.
     */
    public final CompletionStage<Void> closeAsync() {
        synchronized (this) {
            if (!closed) {
                closed = true;
                deviceController.cancelPendingStart();
                if (cooperationMode == 2) {
                    cooperativeRuntime.cancelStartup();
                }
                // The close task is queued before shutdown so the executor still accepts it; other
                // methods check closed under the same lock before queuing, so nothing is submitted
                // after shutdown.
                executor.execute(new Library3DofRunnable(this, 4));
                executor.shutdown();
            }
            return closeFuture;
        }
    }

    /**
     * The running flag is cleared before the native input is released, so resetDisplay stops using
     * the channel first; the input is then closed and dropped.
     */
    public final void releaseResources() {
        if (activeInput != null) {
            activeInput.running.set(false);
        }
        deviceController.releaseInput();
        if (activeInput != null) {
            activeInput.close();
            activeInput = null;
        }
        if (cooperationMode == 2) {
            cooperativeRuntime.close();
        }
    }

    /**
     * Logs the reason, then reports it to listeners through callbackExecutor rather than on the
     * calling thread.
     */
    public final void reportConnectionFailure(String reason) {
        String message = "connection failed: " + reason;
        Logger2.log(context, message);
        DispatchTask3 task = new DispatchTask3(25, this, reason);
        callbackExecutor.execute(task);
    }

    /**
     * Example: glasses whose features include DEVICE_COOPERATIVE_TRACKING and that the holder's
     * runtime supports get mode 2 and turn on cooperative tracking in the controller; other
     * glasses get mode 1 and must pass deviceController.validate.
     */
    public final synchronized void startSession(ConnectedGlasses glasses) {
        if (!started && !closed) {
            try {
                RuntimeHolder holder = this.runtimeHolder;
                DeviceInfo descriptor = glasses.model;
                OneCooperativeDeviceRuntime runtime = (OneCooperativeDeviceRuntime) holder.cooperativeRuntime;
                UltrawideController controller = (UltrawideController) holder.controller;
                int mode;
                if (runtime.supports(descriptor)
                        && descriptor.features.contains(ArCapability.DEVICE_COOPERATIVE_TRACKING)) {
                    controller.cooperativeTrackingEnabled = true;
                    mode = 2;
                } else {
                    mode = 1;
                }
                cooperationMode = mode;
                // Mode 2 is checked again against this session's own cooperativeRuntime field; a
                // null runtime or a failed check is turned into a reported connection failure.
                if (cooperationMode == 2 && (cooperativeRuntime == null
                        || !glasses.model.features.contains(ArCapability.DEVICE_COOPERATIVE_TRACKING)
                        || !cooperativeRuntime.supports(glasses.model))) {
                    throw new IllegalArgumentException("Device cooperation requires a compatible backend and rendering session");
                }
                if (cooperationMode == 1) {
                    deviceController.validate(glasses.model);
                }
            } catch (IllegalArgumentException e) {
                reportConnectionFailure(e.getMessage());
                return;
            }
            // Set only after validation succeeds, so a failed attempt leaves the session able to
            // start again.
            started = true;
            activeRequest = glasses;
            executor.execute(new DispatchTask3(26, this, glasses));
        }
    }

    /**
     * In cooperative mode the update is also queued on the session executor; the listener callback
     * is posted after the lock is released, but only if the session was still open at the check.
     */
    public final void onDeviceEvent(DeviceUpdate update) {
        synchronized (this) {
            if (closed) {
                return;
            }
            if (cooperationMode == 2) {
                executor.execute(new SessionEventTask(this, update, 0));
            }
        }
        callbackExecutor.execute(new SessionEventTask(this, update, 1));
    }

    public final void resetDisplay() {
        if (!closed) {
            Log.i("Library3DoF", "display lifecycle input-started native_input=initialized samples=admitted");
            // The field is read once into a local so the checks and the reset use the same input
            // even if releaseResources clears the field meanwhile.
            InputSession input = activeInput;
            if (input != null && !input.stopping.get() && input.running.get()) {
                InputChannel channel = input.channel;
                boolean resetOrientation = input.resetOrientation;
                channel.tracker().resetDisplay(resetOrientation);
                return;
            }
            Log.w("Library3DoF", "Display reset requires running tracking input");
            return;
        }
        Log.w("Library3DoF", "Session closed before display reset");
    }

    /**
     * Does nothing once closed or started.
     */
    public final synchronized void connect(ConnectedGlasses glasses) {
        if (!closed && !started) {
            if (deviceSelector.getGlasses().stream().noneMatch(new SameGlassesPredicate(glasses))) {
                reportConnectionFailure("Selected glasses are no longer attached");
                return;
            }
            // A non-empty list is handed to listeners and stops the attempt; startSession runs at
            // once only if permissions are already granted, otherwise a permission request is
            // made.
            List issues = deviceSelector.requiredPermissions(glasses);
            if (!issues.isEmpty()) {
                callbackExecutor.execute(new DispatchTask3(24, this, issues));
                return;
            }
            if (deviceSelector.hasPermissions(glasses)) {
                startSession(glasses);
            } else {
                deviceSelector.requestPermissions(glasses);
            }
        }
    }
}
