// Robolectric stand-in for the Vulkan stereo/depth renderer in libarctrl_mirror: no GPU, records what it is given.
package shadows;

import com.nortevo.arctrl.*;

import android.hardware.HardwareBuffer;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VulkanStereoDepthRenderer.class)
public class ShadowVulkanStereoDepthRenderer {
    public static final AtomicLong nextHandle = new AtomicLong(1);
    public static final List<ShadowVulkanStereoDepthRenderer> created = new ArrayList<>();

    public int width;
    public int height;
    public int fps;
    public float depthStrength;
    public boolean released;
    public Surface surface;
    public int contentFormat = -1;
    public int depthEffect = -1;
    public float cropAspect = Float.NaN;
    public final List<Long> decoderFrames = new ArrayList<>();
    public final List<Long> flatFrames = new ArrayList<>();
    public final List<Long> depthFrames = new ArrayList<>();
    public final List<Long> releasedFrames = new ArrayList<>();

    /**
     * This empty __staticInitializer__ replaces the class's static initializer under Robolectric,
     * so none of the class's static setup runs in tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long nativeCreate(int width, int height, int fps, float depthStrength) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.depthStrength = depthStrength;
        synchronized (created) {
            created.add(this);
        }
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected void nativeRelease(long handle) {
        released = true;
    }

    @Implementation
    protected synchronized String nativeSetSurface(long handle, Surface surface) {
        this.surface = surface;
        return null;
    }

    @Implementation
    protected synchronized void nativeSetDecoderFrame(long handle, long frameId, int left, int top, int right, int bottom, int colorStandard, int colorRange, int colorTransfer) {
        decoderFrames.add(frameId);
    }

    @Implementation
    protected synchronized String nativeSubmitDepthRender(long handle, long frameId) {
        long start = System.nanoTime();
        if (surface == null) {
            return "{\"status\":\"error\",\"error\":\"output surface is not ready\"}";
        }
        depthFrames.add(frameId);
        // Both timings are the host time around this stub's list add, so they say nothing about a
        // render on a device's GPU.
        double ms = (System.nanoTime() - start) / 1e6;
        return "{\"status\":\"ok\",\"renderMs\":" + ms + ",\"submitMs\":" + ms + "}";
    }

    @Implementation
    protected synchronized void nativeReleaseFrame(long handle, long frameId) {
        releasedFrames.add(frameId);
    }

    @Implementation
    protected synchronized String nativeSetStereoDepthEffect(long handle, int effect) {
        depthEffect = effect;
        return null;
    }

    @Implementation
    protected synchronized String nativeSetContentFormat(long handle, int format) {
        contentFormat = format;
        return null;
    }

    @Implementation
    protected synchronized String nativeSetCropToFill(long handle, boolean enabled, float aspect, float fit, float fly) {
        cropAspect = aspect;
        return null;
    }

    @Implementation
    protected synchronized String nativeRenderFlatStartupFrame(long handle, long frameId, HardwareBuffer buffer) {
        if (surface == null) {
            return "output surface is not ready";
        }
        flatFrames.add(frameId);
        return null;
    }
}
