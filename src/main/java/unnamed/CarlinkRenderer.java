package unnamed;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.nortevo.arctrl.VulkanMirrorRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Carlink video through the Vulkan mirror renderer: the decoder writes into imageReader's
 * surface, and each frame is drawn onto the output surface on the handler thread. With a stereo
 * session (and no renderer) the frames go to that session instead.
 */
public final class CarlinkRenderer implements AutoCloseable {
    public final VulkanMirrorRenderer renderer;
    public final StereoOutputSession stereo;
    public final HandlerThread handlerThread;
    public final ImageReader imageReader;
    public final AtomicBoolean released = new AtomicBoolean();
    public final boolean hdrEnabled;
    public boolean logImportDetails = true;
    public String lastStatus;

    public CarlinkRenderer(VulkanMirrorRenderer renderer, int width, int height, StereoOutputSession stereo) {
        this.renderer = renderer;
        this.stereo = stereo;
        this.hdrEnabled = false;
        // The reader comes first: when it cannot be made, no thread has been started yet.
        this.imageReader = ImageReader.newInstance(width, height, ImageFormat.PRIVATE, 3,
                HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
        this.handlerThread = new HandlerThread("carlink-vulkan");
        handlerThread.start();
        imageReader.setOnImageAvailableListener(new ImageDecodeListener(this), new Handler(handlerThread.getLooper()));
    }

    /**
     * Returns null when the renderer cannot be used (no native library, no Vulkan, or the output
     * surface is refused), so the caller decodes straight to the output surface.
     */
    public static CarlinkRenderer create(int width, int height, Surface output) {
        VulkanMirrorRenderer renderer = null;
        try {
            renderer = new VulkanMirrorRenderer();
            String status = renderer.setSurface(output);
            if (status != null) {
                Log.w("CarlinkReceiver", "Vulkan renderer unavailable: " + status);
                renderer.close();
                return null;
            }
            return new CarlinkRenderer(renderer, width, height, null);
        } catch (RuntimeException | LinkageError e) {
            Log.w("CarlinkReceiver", "Vulkan renderer unavailable", e);
            if (renderer != null) renderer.close();
            return null;
        }
    }

    /** Draws one decoded frame; returns null on success or the renderer's error text. */
    public String importHardwareBuffer(HardwareBuffer buffer, Rect crop, int colorStandard, int colorRange, int colorTransfer) {
        if (stereo != null) {
            return stereo.submitFrame(buffer, crop, colorStandard, colorRange, colorTransfer);
        }
        return renderer.renderHardwareBuffer(buffer, crop, colorStandard, colorRange, colorTransfer);
    }

    public void onError(String status) {
        if (stereo != null) {
            StereoOutputSession.notifyError(stereo, status);
            return;
        }
        Log.w("CarlinkReceiver", "Vulkan frame not shown: " + status);
    }

    /** Teardown runs on the handler thread, after any frame it is importing. */
    @Override
    public void close() {
        if (!released.compareAndSet(false, true)) return;
        new Handler(handlerThread.getLooper()).post(new CloseTask(this, 1));
    }
}
