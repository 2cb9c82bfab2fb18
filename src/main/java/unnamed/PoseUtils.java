package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;

/** Display queries of the pose code. */
public final class PoseUtils {
    private PoseUtils() {}

    /** The panel size a TV reports beyond its UI mode, or null (see CloseUtils.getDisplaySize). */
    public static Point queryDisplaySize(Context context, Display display) {
        return CloseUtils.getDisplaySize(context, display);
    }
}
