package unnamed;

/**
 * After the spatial renderer is shut down, on the main thread: the glasses window is closed and
 * the controller forgets its surfaces.
 */
public final class DetachTask implements Runnable {
    public final UltrawideController controller;
    public final int kind;

    public DetachTask(UltrawideController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        UltrawideController c = controller;
        SecondaryPresentation window = c.outputWindow;
        c.outputWindow = null;
        if (window != null) {
            window.dismiss();
        }
        c.rendering = false;
        c.renderSurface = null;
        c.primarySurface = null;
    }
}
