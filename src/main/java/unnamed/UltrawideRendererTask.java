package unnamed;

import com.nortevo.arctrl.UltrawideRenderer;

/**
 * Render-thread jobs of the ultrawide renderer by kind. 1: release it (completes releaseFuture);
 * any other kind runs a render step.
 */
public final class UltrawideRendererTask implements Runnable {
    public final UltrawideRenderer renderer;
    public final int kind;

    public UltrawideRendererTask(UltrawideRenderer renderer, int kind) {
        this.renderer = renderer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            UltrawideRenderer.release(renderer);
        } else {
            renderer.renderLoop();
        }
    }
}
