package unnamed;

import com.nortevo.arctrl.UltrawideRenderer;

/**
 * Main-thread steps of the spatial controller by kind. 1: the render surface may start: set up
 * the renderer at the fixed render size and attach the output. 2: the glasses display is ready:
 * attach the output.
 */
public final class ControllerTask implements Runnable {
    public final UltrawideController controller;
    public final int kind;

    public ControllerTask(UltrawideController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        UltrawideController c = controller;
        if (c.stopped) {
            return;
        }
        if (kind == 1 && !c.surfaceReady) {
            c.surfaceReady = true;
            UltrawideRenderer renderer = c.ultrawideRenderer;
            renderer.renderHandler.post(new DispatchTask5(renderer, c.renderWidth, c.renderHeight, 1));
        }
        c.tryAttachOutput();
    }
}
