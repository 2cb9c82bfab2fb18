// Robolectric stand-in for the ultrawide spatial renderer in libarctrl_mirror: no GPU, records each draw.
package shadows;

import com.nortevo.arctrl.*;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UltrawideRenderer.class)
public class ShadowUltrawideRenderer {
    public static final AtomicLong nextHandle = new AtomicLong(1);

    public boolean released;
    public int draws;
    public int viewports;
    public boolean lastFrameUpdated;
    /** The eye parameter blocks of the last draw: per viewport, head pose at 0, origin at 4. */
    public float[] lastEyeParams;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** {native handle, GL texture id}. */
    @Implementation
    protected long[] nativeCreate() {
        long handle = nextHandle.getAndIncrement();
        return new long[] {handle, handle};
    }

    @Implementation
    protected synchronized void nativeDraw(long handle, int colorTexture, int textureTarget, int[] layers, int viewportCount, int width, int height,
            int surfaceWidth, int surfaceHeight, float[] eyeParams, float[] textureMatrix, boolean frameUpdated) {
        draws++;
        viewports = viewportCount;
        lastFrameUpdated = frameUpdated;
        lastEyeParams = eyeParams.clone();
    }

    @Implementation
    protected void nativeRelease(long handle) {
        released = true;
    }
}
