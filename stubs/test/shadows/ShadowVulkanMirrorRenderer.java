// Robolectric stand-in for the Vulkan mirror renderer in libarctrl_mirror: no GPU, records what it is given.
package shadows;

import com.nortevo.arctrl.*;

import android.hardware.HardwareBuffer;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VulkanMirrorRenderer.class)
public class ShadowVulkanMirrorRenderer {
    public static final AtomicLong nextHandle = new AtomicLong(1);

    public boolean released;
    public Surface surface;
    public final List<int[]> frames = new ArrayList<>();

    /**
     * An empty __staticInitializer__ takes the place of this class's static initializer under
     * Robolectric, so none of the class's own static setup runs in tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected long nativeCreate() {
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
    protected synchronized String nativeRenderHardwareBuffer(long handle, HardwareBuffer buffer, int left, int top, int right, int bottom, int colorStandard, int colorRange, int colorTransfer) {
        if (surface == null) {
            return "output surface is not ready";
        }
        frames.add(new int[] {left, top, right, bottom, colorStandard, colorRange, colorTransfer});
        return null;
    }
}
