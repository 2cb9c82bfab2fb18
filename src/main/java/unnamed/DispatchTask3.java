/*
 * Runs one deferred action chosen by an integer kind, using a target and an argument whose types
 * depend on that kind. The object is built with the kind and both values, then handed to an
 * executor, handler or thread, and run() casts the values and does the matching work. Most kinds
 * first check a closed, stopped or running flag on the target, so an action queued before shutdown
 * does nothing once it runs. Kind 9 runs a blocking CarLink pairing handshake on an accepted
 * socket. Kind 26 starts a glasses session and posts kinds 23 and 22 to the session's callback
 * executor from inside itself.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.qiyi.video.cn.R;
import com.nortevo.arctrl.miracast.MiracastScreenMirror;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import io.nortevo.airplayreceiver.AirPlayReceiver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public final class DispatchTask3 implements Runnable {
    /**
     * Selects the case in run(). Any value not matched by a case falls to the default branch,
     * which casts target to ImuSink, so a wrong kind fails with ClassCastException when the task
     * runs.
     */
    public final int kind;
    /**
     * Cast in run() to the type the chosen kind expects. The caller must pair kind, target and
     * argument correctly.
     */
    public final Object target;
    public final Object argument;

    /**
     * Always builds kind 23, which completes or fails the given future on whatever thread runs it.
     * The profile parameter is not stored. Case 26 uses this constructor and then blocks on the
     * future.
     */
    public DispatchTask3(CooperativeSession target, GlassesDisplayProfile profile, CompletableFuture argument) {
        this.kind = 23;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask3(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Used only by case 16, as the counter over the keys it collected.
        int index = 0;
        switch (kind) {
            case 0:
                AirPlayReceiver.showError((AirPlayReceiver) this.target, (String) this.argument);
                return;
            case 1: {
                AtomicBoolean target = (AtomicBoolean) this.target;
                Runnable argument = (Runnable) this.argument;
                // The runnable runs only while the flag is true, so clearing the flag turns every
                // already-queued task of this kind into a no-op.
                if (target.get()) {
                    argument.run();
                }
                return;
            }
            case 2: {
                GlassesManager target = (GlassesManager) this.target;
                CastController argument = (CastController) this.argument;
                // Skips the controller once the manager is closed, so work queued before close
                // does not run afterward.
                if (!target.closed.get()) {
                    argument.invoke();
                }
                return;
            }
            case 3: {
                ControlSession target = (ControlSession) this.target;
                PacketState argument = (PacketState) this.argument;
                try {
                    // the callee throws IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    // A timestamp request goes out on every run, even in other states. An
                    // IOException from this send or the next one closes the session.
                    target.sendRequest(1, 0, MathUtils.encode(System.currentTimeMillis(), 1));
                    // Request 26 is sent only in state 4 while not stopped, and at most five times
                    // per PacketState: count goes 0, 1, 2, 3, 4, then stays at 5, so later runs
                    // skip it.
                    if (target.state == 4 && !target.stopped.get()) {
                        int count = argument.count;
                        if (count < 5) {
                            argument.count = count + 1;
                            target.sendRequest(26, 1, new byte[0]);
                        }
                    }
                } catch (IOException error) {
                    target.close();
                }
                return;
            }
            case 4: {
                CastController target = (CastController) this.target;
                ControlSession argument = (ControlSession) this.argument;
                try {
                    // the callee throws IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    target.invoke();
                } catch (IOException error) {
                    // Any IOException from the controller closes the control session passed as the
                    // argument.
                    argument.close();
                }
                return;
            }
            case 5: {
                CarlinkBleService target = (CarlinkBleService) this.target;
                String argument = (String) this.argument;
                if (!target.closed) {
                    OutputTarget output = target.eventSink;
                    // Only the sink of the activity's current session generation may update the
                    // text. Older sinks are ignored.
                    if (output.outputId == output.activity.sessionGeneration) {
                        ReceiverPlayerActivity activity = output.activity;
                        // The waiting text is changed only while the activity is not resumed. It
                        // goes to the main screen view and, when one exists, to the presentation
                        // screen too.
                        if (!activity.resumed) {
                            activity.screenView.waitingView.setText(argument);
                            ReceiverScreenView screen = activity.presentationScreen;
                            if (screen != null) {
                                screen.waitingView.setText(argument);
                            }
                        }
                    }
                }
                return;
            }
            case 6: {
                CarlinkBleService target = (CarlinkBleService) this.target;
                BluetoothDevice argument = (BluetoothDevice) this.argument;
                // Clears connectedDevice only when the reported device matches the stored one.
                // Events for any other device leave it in place.
                if (StringUtils.areEqual(target.connectedDevice, argument)) {
                    target.connectedDevice = null;
                }
                return;
            }
            case 7: {
                CastController target = (CastController) this.target;
                BackgroundSession argument = (BackgroundSession) this.argument;
                try {
                    // the callee throws IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    target.invoke();
                } catch (IOException error) {
                    // The warning is logged only while the session is still open, so a disconnect
                    // after close is quiet. close() is called in both cases.
                    if (!argument.closed.get()) {
                        Log.w("CarlinkReceiver", "CarLink touch disconnected", error);
                    }
                    argument.close();
                }
                return;
            }
            case 8: {
                WifiDirectController target = (WifiDirectController) this.target;
                List argument = (List) this.argument;
                // Once the controller is closed, the list is dropped instead of reaching the apps
                // listener.
                if (!target.closed) {
                    target.appsListener.handle(argument);
                }
                return;
            }
            case 9: {
                WifiDirectController target = (WifiDirectController) this.target;
                ServerSocket argument = (ServerSocket) this.argument;
                // PairingCallback sets this flag when pairing completes. The loop stops on it, and
                // the cleanup paths post WorkerTask 3 only while it is still unset.
                FlagHolder flag = new FlagHolder();
                // Holds carLink.revocationEnabled as of the last handled frame. Later it decides
                // whether an EOFException counts as a normal hand-off or as a failed
                // authentication.
                boolean authenticated = false;
                // Any Exception from accepting the socket through closing it is caught into this
                // variable instead of leaving the method.
                Exception failure = null;
                try {
                    try {
                        Socket socket = argument.accept();
                        boolean paired = false;
                        try {
                            // The socket is kept on the controller while pairing runs. Both exit
                            // paths set the field back to null.
                            target.clientSocket = socket;
                            if (!target.closed) {
                                // One 20-second budget covers the whole handshake, counted from
                                // accept.
                                long deadline = SystemClock.elapsedRealtime() + 20000L;
                                DataInputStream input = new DataInputStream(socket.getInputStream());
                                DataOutputStream output = new DataOutputStream(socket.getOutputStream());
                                DispatchFunction writer = new DispatchFunction(4, output);
                                String hostAddress = socket.getInetAddress().getHostAddress();
                                if (hostAddress == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                CarLinkSession carLink = new CarLinkSession(
                                        writer,
                                        target.pairingCode,
                                        target.settings,
                                        target.store,
                                        hostAddress,
                                        new PairingCallback(socket, target, flag, 0));
                                // at most four auth frames, until the pairing callback sets the flag
                                int frames = 0;
                                // The loop ends when the callback sets the flag, or with an
                                // exception after four frames, when the deadline passes, or on a
                                // bad frame.
                                while (!paired) {
                                    if (frames >= 4) {
                                        throw new IllegalStateException("CarLink pairing did not complete");
                                    }
                                    long remaining = deadline - SystemClock.elapsedRealtime();
                                    if (remaining <= 0L) {
                                        throw new IllegalArgumentException("CarLink pairing timed out");
                                    }
                                    // The read timeout shrinks to what is left of the budget. For
                                    // example, with 5000 ms left, readInt blocks at most 5000 ms
                                    // before SocketTimeoutException.
                                    socket.setSoTimeout((int) remaining);
                                    int frameLength = input.readInt();
                                    // The length counts its own four bytes, and 20 to 16384 is
                                    // accepted. For a length of 100, the next 96 bytes are read
                                    // into positions 4 to 99.
                                    if (20 > frameLength || frameLength > 16384) {
                                        throw new IllegalArgumentException("invalid CarLink frame length");
                                    }
                                    byte[] frame = new byte[frameLength];
                                    // The length is written back into the first four bytes, so
                                    // handleAuthFrame receives the frame exactly as it was sent.
                                    ByteBuffer.wrap(frame).putInt(frameLength);
                                    input.readFully(frame, 4, frameLength - 4);
                                    // The deadline is checked again because readFully can use up
                                    // the rest of the budget.
                                    if (SystemClock.elapsedRealtime() >= deadline) {
                                        throw new IllegalArgumentException("CarLink pairing timed out");
                                    }
                                    Log.i("CarlinkReceiver", carLink.handleAuthFrame(frame));
                                    authenticated = carLink.revocationEnabled;
                                    paired = flag.enabled;
                                    frames++;
                                }
                            }
                        } catch (Throwable error) {
                            // The socket is closed with the error attached, then the error is
                            // rethrown. An Exception is stored in failure, and any other Throwable
                            // reaches the outer catch.
                            CloseUtils.closeFinally(socket, error);
                            throw error;
                        }
                        // After a completed pairing the socket is closed directly, and an
                        // IOException here also becomes failure. The other path, reached when the
                        // controller was already closed before the loop, closes through
                        // closeFinally.
                        if (paired) {
                            socket.close();
                        } else {
                            CloseUtils.closeFinally(socket, null);
                        }
                    } catch (Exception acceptError) {
                        failure = acceptError;
                    }
                    // Failures are reported only while the controller is open. An EOF after
                    // authentication calls sessionListener. Anything else is logged and sent to
                    // messageDispatcher as a failed authentication.
                    if (failure != null && !target.closed) {
                        if (authenticated && failure instanceof EOFException) {
                            target.sessionListener.invoke();
                        } else {
                            Log.w("CarlinkReceiver", "CarLink authentication ended: " + failure.getMessage());
                            target.messageDispatcher.handle("CarLink authentication failed");
                        }
                    }
                } catch (Throwable thrown) {
                    target.clientSocket = null;
                    try {
                        argument.close();
                    } catch (Throwable ignored) {
                    }
                    if (!flag.enabled) {
                        target.handler.post(new WorkerTask(3, target));
                    }
                    throw thrown;
                }
                target.clientSocket = null;
                // With no earlier failure, an IOException from closing the server socket is
                // rethrown unchecked. After a failure, close errors are ignored.
                if (failure == null) {
                    try {
                        argument.close();
                    } catch (IOException closeError) {
                        throw sneakyThrow(closeError);
                    }
                } else {
                    try {
                        argument.close();
                    } catch (Throwable ignored) {
                    }
                }
                if (!flag.enabled) {
                    target.handler.post(new WorkerTask(3, target));
                }
                return;
            }
            case 10: {
                ImuSession target = (ImuSession) this.target;
                String argument = (String) this.argument;
                // Errors are forwarded with no flag check, unlike samples.
                target.listener.onError(argument);
                return;
            }
            case 11: {
                ImuSession target = (ImuSession) this.target;
                SensorSample argument = (SensorSample) this.argument;
                // A sample is dropped once the session stops running.
                if (target.running.get()) {
                    target.listener.onSample(argument);
                }
                return;
            }
            case 12: {
                ImuStreamer target = (ImuStreamer) this.target;
                SensorSample argument = (SensorSample) this.argument;
                target.listener.onSample(argument);
                return;
            }
            case 13: {
                ImuStreamer target = (ImuStreamer) this.target;
                String argument = (String) this.argument;
                target.listener.onError(argument);
                return;
            }
            case 14: {
                HicarPlayer target = (HicarPlayer) this.target;
                PendingRequest argument = (PendingRequest) this.argument;
                // Acts only if this request is still the pending callback. A newer request or an
                // already-cleared callback makes this timeout a no-op. The callback is cleared
                // before the message is shown.
                if (!target.closed && target.callback == argument) {
                    target.callback = null;
                    PlayerCallback host = target.host;
                    String string = target.activity.getString(R.string.tv_hicar_launch_timeout);
                    // getClass() serves as a null check on the resource string.
                    string.getClass();
                    host.showMessage(string);
                }
                return;
            }
            case 15: {
                HicarPlayer target = (HicarPlayer) this.target;
                CastController argument = (CastController) this.argument;
                if (!target.closed) {
                    argument.invoke();
                }
                return;
            }
            case 16: {
                SpeakerSink target = (SpeakerSink) this.target;
                ECFieldPoint argument = (ECFieldPoint) this.argument;
                // Closes every pending player whose key's sessionId equals the engine of the
                // event's session. The argument is read through SessionStatusEvent.
                LinkedHashMap pending = target.pendingFrames;
                Iterable iterable = pending.keySet();
                // Matching keys are collected before anything is removed, so the map is not
                // changed while its keySet is being iterated.
                ArrayList list = new ArrayList<>();
                for (Object key : iterable) {
                    Object keyRef;
                    Object matchKey = keyRef = key;
                    if (((SpeakerKey) keyRef).sessionId.equals((String) ((SessionStatusEvent) argument).session.engine)) {
                        list.add(matchKey);
                    }
                }
                int size = list.size();
                while (index < size) {
                    Object key = list.get(index);
                    index++;
                    // remove() returns null for a key that is already gone, and then nothing is
                    // closed.
                    HiCarAudioPlayer player = (HiCarAudioPlayer) pending.remove((SpeakerKey) key);
                    if (player != null) {
                        player.close();
                    }
                }
                return;
            }
            case 17: {
                ImuPipeline target = (ImuPipeline) this.target;
                VendorRawImuSample argument = (VendorRawImuSample) this.argument;
                if (target.running.get()) {
                    target.listener.onRawSample(argument);
                }
                return;
            }
            case 18: {
                ImuPipeline target = (ImuPipeline) this.target;
                SensorSample argument = (SensorSample) this.argument;
                if (target.running.get()) {
                    target.listener.onSample(argument);
                }
                return;
            }
            case 19: {
                ImuPipeline target = (ImuPipeline) this.target;
                Throwable argument = (Throwable) this.argument;
                // The listener gets the target's label, a fixed text and the throwable's message
                // joined into one string.
                target.listener.onError(target.label + " IMU 采集失败：" + argument.getMessage());
                return;
            }
            case 20:
                MiracastScreenMirror.dispatchError((MiracastScreenMirror) this.target, (String) this.argument);
                return;
            case 21: {
                CastController target = (CastController) this.target;
                OneChannelManager argument = (OneChannelManager) this.argument;
                try {
                    target.invoke();
                } finally {
                    // The finally block removes the current thread from the manager's threads even
                    // if invoke throws.
                    argument.threads.remove(Thread.currentThread());
                }
                return;
            }
            case 22: {
                CooperativeSession target = (CooperativeSession) this.target;
                DisplayHandle argument = (DisplayHandle) this.argument;
                if (!target.closed) {
                    // The display profile is applied first. Recovery work is then scheduled only
                    // if the session allows it.
                    target.sessionConfig.applyProfile(argument.profile);
                    if (target.allowRecovery) {
                        synchronized (target) {
                            // closed is checked again while holding the session's monitor, just
                            // before Library3DofRunnable 2 goes to the executor.
                            if (!target.closed) {
                                target.executor.execute(new Library3DofRunnable(target, 2));
                            }
                        }
                    }
                }
                return;
            }
            case 23: {
                CooperativeSession target = (CooperativeSession) this.target;
                CompletableFuture argument = (CompletableFuture) this.argument;
                try {
                    // Case 26 blocks on this future. A closed session fails it with
                    // IllegalStateException instead of completing it.
                    if (target.closed) {
                        throw new IllegalStateException("Session closed before display preparation");
                    }
                    // getClass() is a null check. A missing sessionConfig throws
                    // NullPointerException, which fails the future.
                    target.sessionConfig.getClass();
                    FutureUtils.complete(argument);
                } catch (Exception error) {
                    FutureUtils.failWith(argument, error);
                }
                return;
            }
            case 24: {
                CooperativeSession target = (CooperativeSession) this.target;
                Iterable argument = (List) this.argument;
                if (!target.closed) {
                    RendererBridge reader = target.sessionConfig;
                    reader.getClass();
                    // The message is a fixed prefix followed by the permission names joined with
                    // ", ". For example, [A, B] gives prefix + "A, B", and an empty list leaves
                    // only the prefix.
                    StringBuilder builder = new StringBuilder("眼镜 USB 授权前需要 Android 权限：");
                    StringBuilder permissions = new StringBuilder();
                    Iterator iterator = argument.iterator();
                    if (iterator.hasNext()) {
                        while (true) {
                            permissions.append((CharSequence) iterator.next());
                            if (!iterator.hasNext()) {
                                break;
                            }
                            permissions.append((CharSequence) ", ");
                        }
                    }
                    String message = builder.append(permissions.toString()).toString();
                    ((UltrawideController) reader.listener).showMessage(message);
                }
                return;
            }
            case 25: {
                CooperativeSession target = (CooperativeSession) this.target;
                String argument = (String) this.argument;
                if (!target.closed) {
                    RendererBridge reader = target.sessionConfig;
                    reader.getClass();
                    // Both getClass() calls are null checks on the bridge and on the message.
                    argument.getClass();
                    ((UltrawideController) reader.listener).showMessage(argument);
                }
                return;
            }
            case 26: {
                CooperativeSession target = (CooperativeSession) this.target;
                ConnectedGlasses argument = (ConnectedGlasses) this.argument;
                try {
                    try {
                        if (target.closed) {
                            return;
                        }
                        // Mode 2 hands the glasses to the cooperative runtime. Each frame becomes
                        // a DeviceUpdate whose flag is true when the frame type is 3. The runtime
                        // is told output started only if the session is still open after the
                        // blocking wait.
                        if (target.cooperationMode == 2) {
                            target.cooperativeRuntime.start(argument, (Consumer<FrameSample>) frame -> target.onDeviceEvent(new DeviceUpdate(frame.type == 3, frame.message)), target.debugLogging);
                            target.callbackExecutor.execute(new Library3DofRunnable(target, 0));
                            target.deviceController.awaitOutputStarted();
                            if (target.closed) {
                                return;
                            }
                            target.cooperativeRuntime.onOutputStarted();
                            target.callbackExecutor.execute(new Library3DofRunnable(target, 1));
                            return;
                        }
                        // Other modes connect an InputSession, prepare the display on the callback
                        // executor, initialize the device controller, start input, reset the
                        // display and then post kind 22. Each return on closed hands cleanup to
                        // the finally block.
                        OutputSink sink = new OutputSink(target);
                        Context context = target.context;
                        boolean allowRecovery = target.allowRecovery;
                        boolean debug = target.debugLogging;
                        boolean paused = target.paused;
                        SessionDispatch callback = new SessionDispatch(1, target);
                        context.getClass();
                        target.activeInput = InputSession.connect(context, argument, sink, false, allowRecovery, debug, paused, callback);
                        DisplayHandle display = target.activeInput.display;
                        GlassesDisplayProfile profile = display.profile;
                        CompletableFuture future = FutureUtils.newFuture();
                        // The method blocks until the kind-23 task has run on the callback
                        // executor, so that step finishes before the device controller is
                        // initialized.
                        target.callbackExecutor.execute(new DispatchTask3(target, profile, future));
                        FutureUtils.await(future);
                        if (target.closed) {
                            return;
                        }
                        target.deviceController.initialize(display);
                        if (target.closed) {
                            return;
                        }
                        target.activeInput.start();
                        target.resetDisplay();
                        target.callbackExecutor.execute(new DispatchTask3(22, target, display));
                    } catch (Exception error) {
                        Log.e("Library3DoF", "Library session failed", error);
                        DebugNotifier.show(target.context, "startup failed model=" + argument.model.name + " error=" + error);
                        try {
                            target.releaseResources();
                        } catch (RuntimeException closeError) {
                            error.addSuppressed(closeError);
                        }
                        target.reportConnectionFailure(error.toString());
                    }
                } finally {
                    // Runs on every exit, including the early returns, and releases resources
                    // whenever the session is closed by then.
                    if (target.closed) {
                        target.releaseResources();
                    }
                }
                return;
            }
            case 27: {
                ImuSink target = (ImuSink) this.target;
                SensorSample argument = (SensorSample) this.argument;
                // Samples and calibrations are dropped once the sink is closed. Errors in the
                // default branch are not.
                if (!target.closed.get()) {
                    target.listener.onSample(argument);
                }
                return;
            }
            case 28: {
                ImuSink target = (ImuSink) this.target;
                Calibration argument = (Calibration) this.argument;
                if (!target.closed.get()) {
                    target.listener.onCalibration(argument);
                }
                return;
            }
            default: {
                // Handles every kind above 28 and any negative kind.
                ImuSink target = (ImuSink) this.target;
                String argument = (String) this.argument;
                target.listener.onError(argument);
            }
        }
    }

    // Lets a checked exception leave run() without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler does not demand a
        // throws clause. The cast is unchecked and the checked exception is thrown unchanged.
        throw (T) thrown;
    }
}
