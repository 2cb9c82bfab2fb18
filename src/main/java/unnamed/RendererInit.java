package unnamed;

import com.nortevo.arctrl.UltrawideRenderer;

/**
 * Render-thread steps of the ultrawide renderer by kind. 0: the next step of the render loop.
 */
public final class RendererInit implements Runnable {
    public final UltrawideRenderer renderer;
    public final int kind;

    public RendererInit(UltrawideRenderer renderer, int kind) {
        this.renderer = renderer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        renderer.renderLoop();
    }
}
