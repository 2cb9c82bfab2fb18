package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * User input for the spatial renderer, read on the render thread: a recenter request from the
 * volume keys or the format dialog.
 */
public final class InputState {
    public final AtomicBoolean volumeKeyPressed = new AtomicBoolean(false);
}
