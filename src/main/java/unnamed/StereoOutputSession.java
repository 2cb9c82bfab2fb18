/*
 * Drives stereo output of decoded frames. The constructor reads a disparity setting, picks a
 * stereo mode from the layout number, and wires up a render host, an optional renderer and a frame
 * processor whose errors all go to notifyError. submitFrame numbers each frame under a lock, hands
 * its metadata to the render host and its buffer to the frame processor, and returns null or an
 * error text. close sets the closed flag once under the same lock and then releases the sink, the
 * renderer and the render host; after that, submitFrame only returns a closed message.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.util.Log;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

public final class StereoOutputSession implements AutoCloseable {
    private static final String TAG = "ReceiverStereo";
    public final Context context;
    public final VulkanStereoDepthHost disparityControl;
    public final StereoRenderer stereoRenderer;
    public final FrameProcessor frameProcessor;
    /**
     * Guards closed, frameCounter and sink together.
     */
    public final Object lock = new Object();
    public final ArDeviceHelper config;
    public CarlinkRenderer sink;
    public volatile boolean closed;
    /**
     * Next id to hand out; starts at 1 and grows by one for each frame submitted while open.
     */
    public long frameCounter = 1L;
    public StereoOutputSession(final ReceiverPlayerActivity context, final int layout, final ArDeviceHelper config) {
        this.config = config;
        this.context = context.getApplicationContext();
        // Stored in tenths of a percent with a default of 15, clamped to 5..20 and divided by
        // 1000: 15 gives 0.015, and an out-of-range 40 gives 0.02.
        final float disparityFactor = MathUtils.clamp(this.context.getApplicationContext().getSharedPreferences("main_home", Context.MODE_PRIVATE).getInt("stereo_3d_disparity_tenths_percent", 15),5,20) / 1000f;
        disparityControl = new VulkanStereoDepthHost(disparityFactor);
        // Pick the stereo mode whose protocol value matches the requested layout.
        final IndexedIterator iterator = new IndexedIterator(0, StereoMode.ENTRIES);
        StereoMode stereoMode = null;
        while (iterator.hasNext()) {
            final StereoMode candidate = (StereoMode) iterator.next();
            if (candidate.protocolValue == layout) {
                stereoMode = candidate;
                break;
            }
        }
        // An unmatched layout or UNKNOWN falls back to FALLBACK, so a mode is always set.
        final StereoMode initialStereoMode = stereoMode != null && stereoMode != StereoMode.UNKNOWN ? stereoMode :
                StereoMode.FALLBACK;
        // Only modes that use the renderer create one; otherwise stereoRenderer stays null, which
        // close and the startup post below both check.
        stereoRenderer = initialStereoMode.usesRenderer ? new StereoRenderer(this.context, disparityControl,
                new CallbackLambda(21, this),
                new EventDispatcher(1, this, StereoOutputSession.class, "notifyError", "notifyError(Ljava/lang/String;)V", 6)) : null;
        frameProcessor = new FrameProcessor(disparityControl, stereoRenderer, initialStereoMode,
                new EventDispatcher(1, this, StereoOutputSession.class, "notifyError", "notifyError(Ljava/lang/String;)V", 7));
        disparityControl.runOnRenderThread(new RenderSetup(disparityControl, initialStereoMode,
                new EventDispatcher(1, this, StereoOutputSession.class, "notifyError", "notifyError(Ljava/lang/String;)V", 4), 7));
        VulkanStereoDepthHost.configure(disparityControl, 1.0f,
                new EventDispatcher(1, this, StereoOutputSession.class, "notifyError", "notifyError(Ljava/lang/String;)V", 5));
        // Starts the renderer's work on its own handler once the other parts are wired.
        if (stereoRenderer != null) {
            stereoRenderer.handler.post(new WorkerTask(10,stereoRenderer));
        }
    }
    @Override
    public void close() {
        // The flag is set under the lock, so a concurrent submitFrame either gets its id first or
        // sees closed; the teardown itself runs outside the lock.
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
        }
        // Order: the sink first, then the renderer, then the render host that both were built on.
        releaseStereoJob();
        if (stereoRenderer != null) {
            stereoRenderer.close();
        }
        disparityControl.close();
    }
    /**
     * Returns null when the processor consumes the frame; otherwise returns its last error, or a
     * default message if it has none.
     */
    public String submitFrame(final HardwareBuffer buffer, final Rect sourceRect, final int sliceMode, final int rotationDegrees, final int alphaMode) {
        final long frameId;
        synchronized (lock) {
            if (closed) {
                return "Stereo output is closed";
            }
            frameId = frameCounter++;
        }
        // Metadata for frameId is queued with the render host before the buffer is submitted under
        // the same id.
        disparityControl.withRenderer(UnitValue.INSTANCE, new FrameMetadataTask(disparityControl, frameId, sourceRect, sliceMode, rotationDegrees, alphaMode));
        if (frameProcessor.submit(frameId, buffer, sourceRect.width(), sourceRect.height())) {
            return null;
        }
        final String err = frameProcessor.lastError();
        return err != null ? err : "Moonlight stereo frame was not consumed";
    }
    public void releaseStereoJob() {
        final CarlinkRenderer stereo3dRenderer;
        // The sink is detached under the lock and closed outside it, so only one caller closes a
        // given sink.
        synchronized (lock) {
            stereo3dRenderer = sink;
            sink = null;
        }
        if (stereo3dRenderer != null) {
            stereo3dRenderer.close();
        }
    }
    /**
     * Target of every EventDispatcher wired in the constructor; it only logs the message as a
     * warning.
     */
    public static void notifyError(final StereoOutputSession session, final String message) {
        final ArDeviceHelper config = session.config;
        Log.w(TAG, message);
    }
}
