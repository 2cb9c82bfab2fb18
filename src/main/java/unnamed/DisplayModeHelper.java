/*
 * Reads a display's current mode and decides whether a separately measured display size should go
 * with it, and checks whether the current mode is as large as every supported mode.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;

public abstract class DisplayModeHelper {
    public static DisplayModeInfo resolveMode(Context context, Display display) {
        Display.Mode display_mode = display.getMode();

        Point hdr10Size = CloseUtils.getDisplaySize(context, display);
        // The measured size is kept only if it differs from the mode's physical size in both
        // orientations. For a 3840x2160 mode, a size of 2160x3840 matches when rotated, so the
        // plain mode is returned, while 1920x1080 gives a result carrying that size.
        if (hdr10Size != null && (display_mode.getPhysicalWidth() != hdr10Size.x || display_mode.getPhysicalHeight() != hdr10Size.y) && (display_mode.getPhysicalWidth() != hdr10Size.y || display_mode.getPhysicalHeight() != hdr10Size.x)) {
            return new DisplayModeInfo(display_mode, hdr10Size);
        }

        return new DisplayModeInfo(display_mode);
    }

    /**
     * Returns true when no supported mode is taller or wider than the current one; an equal mode
     * does not count against it.
     */
    public static boolean isLargestMode(Display display) {
        Display.Mode unophisikated_mode = display.getMode();
        for (Display.Mode mode : display.getSupportedModes()) {
            if (unophisikated_mode.getPhysicalHeight() < mode.getPhysicalHeight() ||
                unophisikated_mode.getPhysicalWidth() < mode.getPhysicalWidth()) {
                return false;
            }
        }

        return true;
    }
}
