package unnamed;

import android.graphics.Point;
import android.view.Surface;

/**
 * Two bound objects handed to the spatial controller. As its presenter (VideoOutputController,
 * ReceiverAction) start begins the receiver's output once the render surface exists; as a
 * session's holder it carries the cooperative runtime and the controller.
 */
public final class RuntimeHolder {
    public final Object cooperativeRuntime;
    public final Object controller;

    public RuntimeHolder(Object cooperativeRuntime, Object controller) {
        this.cooperativeRuntime = cooperativeRuntime;
        this.controller = controller;
    }

    /** The decoder then draws into surface (see DecoderHandle) at the render size. */
    public final void start(Surface surface, Point size) {
        ((Runnable) controller).run();
    }
}
