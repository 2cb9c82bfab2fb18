/*
 * Sets up a receiver's video output. createDecoder builds a stereo output session whose profile
 * follows highQuality and whose disparity follows the screen mode. startSpatialOutput runs only in
 * SPATIAL mode and builds an ultrawide renderer on the surface. It then picks the first connected
 * glasses that report an IMU, settles single-buffer mode from them, and connects a cooperative
 * session. Volume key events come back from that renderer through onVolumeKey and set its input
 * flag.
 */
package unnamed;

import android.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;

import com.nortevo.arctrl.arglasslib3dof.OneCooperativeDeviceRuntime;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Owns at most one decoder and one spatial renderer; closing the decoder's handle or the output frees them.
 */
public final class VideoOutputController {

    public final ReceiverPlayerActivity activity;
    public final ScreenFormat mode;
    public final boolean highQuality;
    public final SpatialBufferMode callbacks;
    public final boolean singleBuffer;
    public final FailureListener errorSink;
    public Surface surface;
    public StereoOutputSession decoder;
    public UltrawideController spatialRenderer;
    public AlertDialog errorDialog;

    public VideoOutputController(ReceiverPlayerActivity activity, ScreenFormat mode, boolean highQuality, SpatialBufferMode callbacks, boolean singleBufferRenderer, FailureListener errorSink) {
        this.activity = activity;
        this.mode = mode;
        this.highQuality = highQuality;
        this.callbacks = callbacks;
        this.singleBuffer = singleBufferRenderer;
        this.errorSink = errorSink;
    }

    public final DecoderHandle createDecoder() {
        // A second call returns null instead of replacing the session, so callers must handle
        // null.
        if (this.decoder != null) {
            Logger2.w("Receiver video output already has a decoder");
            return null;
        }
        DecoderProfile profile = this.highQuality ? DecoderProfile.HIGH_QUALITY : DecoderProfile.STANDARD;
        StereoOutputSession stereoOutputSession = new StereoOutputSession(this.activity, profile.code, new ArDeviceHelper((byte) 0, 0));
        VulkanStereoDepthHost.configure(stereoOutputSession.disparityControl, this.mode.disparity, new EventDispatcher(1, stereoOutputSession, StereoOutputSession.class, "notifyError", "notifyError(Ljava/lang/String;)V", 9));
        // The session is recorded only after configure returns. If configuring throws, decoder
        // stays null and a later call can try again.
        this.decoder = stereoOutputSession;
        return new DecoderHandle(stereoOutputSession, this);
    }

    public final void onVolumeKey(KeyEvent keyEvent) {
        // Acts only on the first key-down (action 0, repeat count 0) of Android volume up (24) or
        // volume down (25), so a held key sets the flag once.
        if (this.surface == null || keyEvent.getAction() != 0 || keyEvent.getRepeatCount() != 0 || (keyEvent.getKeyCode() != 24 && keyEvent.getKeyCode() != 25)) {
            return;
        }
        // Reading the field into a local keeps the null check and the call on the same object.
        UltrawideController currentRenderer = this.spatialRenderer;
        if (currentRenderer != null) {
            currentRenderer.inputState.volumeKeyPressed.set(true);
        }
    }

    public final void startSpatialOutput(int outputId, Surface surface, ReceiverAction receiverAction) {
        // Any other mode only logs a warning and builds nothing.
        if (this.mode == ScreenFormat.SPATIAL) {
            // The renderer reports failures to errorSink.failed and key events back to onVolumeKey
            // on this controller.
            UltrawideController cardboardSplitController = new UltrawideController(
                    this.activity,
                    outputId,

                    new DispatchFunction(11, this),
                    this.singleBuffer,
                    new ResultConverter(29),
                    new RuntimeHolder(this, receiverAction),
                    new EventDispatcher(1, this.errorSink, FailureListener.class, "failed", "failed(Ljava/lang/String;)V", 12),
                    new EventDispatcher(1, this, VideoOutputController.class, "onVolumeKey", "onVolumeKey(Landroid/view/KeyEvent;)V", 13));
            this.spatialRenderer = cardboardSplitController;
            UltrawideController controller = this.spatialRenderer;

            controller.attachSurface(surface);
            controller.renderer.setGraphicsApi(RenderBackend.OPEN_GLES);
            controller.displayManager.registerDisplayListener(controller, controller.mainHandler);

            GlassesManager glassesManager = new GlassesManager(controller, new TaskExecutor(1, controller), new DepthProcessorFactory(9));
            ConnectedGlasses imuGlasses = null;
            try {
                // The search runs inside try so the glasses manager is closed whether an IMU
                // device is found, none is found, or the lookup throws.
                ArrayList glasses = glassesManager.getGlasses();
                Iterator it = glasses.iterator();
                // Pick the first connected glasses that report an IMU.
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object next = it.next();
                    if (((ConnectedGlasses) next).model.features.contains(ArCapability.IMU)) {
                        imuGlasses = (ConnectedGlasses) next;
                        break;
                    }
                }
                if (imuGlasses == null) {
                    throw new IllegalStateException("未检测到支持 3DoF 的眼镜 / No tracking glasses detected");
                }
            } finally {
                glassesManager.close();
            }

            // The settings function decides single-buffer mode from the chosen glasses. This
            // replaces the singleBuffer value given to the renderer's constructor, and the same
            // value is then passed to the renderer, the runtime and the session so they agree.
            boolean booleanValue = ((Boolean) controller.settings.apply(imuGlasses)).booleanValue();
            controller.singleBuffer = booleanValue;
            controller.renderer.setSingleBufferMode(booleanValue);
            Log.i("Ultrawide", "Buffer selection brand=" + imuGlasses.model.brand + " single=" + controller.singleBuffer);
            OneCooperativeDeviceRuntime runtime = new OneCooperativeDeviceRuntime(controller, controller.renderer, controller.singleBuffer);
            CooperativeSession cooperativeSession = new CooperativeSession(
                    controller,
                    new TaskExecutor(0, controller),
                    controller.renderer,
                    new RendererBridge(controller),
                    new RuntimeHolder(runtime, controller),
                    runtime,
                    controller.singleBuffer,
                    controller.lowPersistence);
            // The session is stored as the render callback before the stereo choice and before
            // connect.
            controller.renderCallback = cooperativeSession;
            boolean stereo = controller.stereo;
            // The stereo output may only be chosen while the session is idle.
            synchronized (cooperativeSession) {
                // Both flags are read under the session's monitor, so a session that has started
                // or is connecting is never switched.
                if (cooperativeSession.started || cooperativeSession.connecting.get()) {
                    throw new IllegalStateException("Select stereo output before start");
                }
                cooperativeSession.stereoOutput = stereo;
            }
            CooperativeSession session = controller.renderCallback;
            // Connects using the IMU glasses chosen above.
            session.connect(imuGlasses);

            return;
        }
        Logger2.w("Check failed.");
    }
}
