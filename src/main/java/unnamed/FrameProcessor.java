package unnamed;

import android.hardware.HardwareBuffer;
import android.util.Log;

/**
 * Routes each decoded frame by the content format: 2D-to-3D frames go through the depth renderer
 * once it is ready (depthSource), every other format is drawn directly by the stereo renderer.
 */
public final class FrameProcessor {
    public final VulkanStereoDepthHost host;
    public final StereoRenderer renderer;
    public final StereoMode mode;
    public final EventDispatcher errorSink;
    public StereoFormat format = StereoFormat.TWO_D;
    /** The depth renderer once its model is loaded; null while 2D-to-3D cannot be served. */
    public StereoRenderer depthSource;
    public volatile String lastError;

    public FrameProcessor(VulkanStereoDepthHost host, StereoRenderer renderer, StereoMode mode, EventDispatcher errorSink) {
        this.host = host;
        this.renderer = renderer;
        this.mode = mode;
        this.errorSink = errorSink;
    }

    /**
     * Returns false when the frame was not taken; lastError then tells why.
     */
    public final boolean submit(long frameId, HardwareBuffer buffer, int width, int height) {
        StereoRenderer depth;
        synchronized (this) {
            depth = format == StereoFormat.TWO_D_TO_3D ? depthSource : null;
        }
        String error = depth != null ? depth.submit(frameId, buffer, width, height) : host.renderBuffer(frameId, buffer);
        lastError = error;
        return error == null;
    }

    public final String lastError() {
        return lastError;
    }

    /**
     * Sends the format to the renderer; automatic is true when the depth pipeline, not the user,
     * changed it.
     */
    public final void apply(StereoFormat newFormat, boolean automatic) {
        Log.i("ReceiverStereo", "Stereo content format " + newFormat + (automatic ? " (depth pipeline)" : ""));
        host.runOnRenderThread(new RenderSetup(host, newFormat, errorSink));
    }
}
