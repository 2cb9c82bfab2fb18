package unnamed;

import android.graphics.Point;
import android.view.Display;

/**
 * A display's current mode and the size to use for it: the mode's physical size, or a separately
 * reported size when the mode does not match it.
 */
public final class DisplayModeInfo {
    public final Display.Mode mode;
    public final Point size;

    public DisplayModeInfo(Display.Mode mode, Point size) {
        this.mode = mode;
        this.size = size;
    }

    public DisplayModeInfo(Display.Mode mode) {
        this(mode, new Point(mode.getPhysicalWidth(), mode.getPhysicalHeight()));
    }
}
