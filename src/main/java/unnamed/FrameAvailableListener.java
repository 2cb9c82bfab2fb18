package unnamed;

import android.graphics.SurfaceTexture;

import com.nortevo.arctrl.UltrawideRenderer;

/**
 * A decoded frame arrived in the renderer's SurfaceTexture (on the render thread): latch it and
 * run a render step.
 */
public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    public final UltrawideRenderer renderer;

    public FrameAvailableListener(UltrawideRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture texture) {
        renderer.frameAvailable = true;
        renderer.renderLoop();
    }
}
