/*
 * Display-size helpers: a static device check, a rotation-aware width/height swap, and a size
 * lookup that, for display 0, uses the current mode size oriented to match the reported real size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

public abstract class DisplayUtils {

    /**
     * Evaluated once at class load from Build fields, ignoring case; manufacturer and device must
     * both match.
     */
    public static final boolean isVitureNeckband = "VITURE".equalsIgnoreCase(Build.MANUFACTURER) &&
            "Neckband_Pro".equalsIgnoreCase(Build.DEVICE);

    /**
     * Multiples of 180 return the same Point instance and anything else returns a new swapped one:
     * 90 and 270 give (y, x), and -90 % 180 is -90, which is also swapped.
     */
    public static Point rotatePoint(Point size, int rotationDegrees) {
        int rounded = rotationDegrees % 180;
        if (rounded == 0) {
            return size;
        }
        return new Point(size.y, size.x);
    }

    public static Point getDisplaySize(Context context, Display display) {
        @SuppressWarnings("SuspiciousNameCombination")
        Point sysSize = new Point();
        display.getRealSize(sysSize);
        // Only display id 0 gets the mode-based size; other displays return their real size
        // unchanged.
        if (display.getDisplayId() != 0) return sysSize;
        Point currentDisplaySize = (Point) which(context, display).target;
        int currentWidth = currentDisplaySize.x;
        int currentHeight = currentDisplaySize.y;
        int sysWidth = sysSize.x;
        int sysHeight = sysSize.y;
        // Width and height are swapped when the mode size's orientation disagrees with the real
        // size: real 2400x1080 with mode 1080x2400 returns 2400x1080. A square size on either side
        // never triggers the swap.
        return (sysWidth > sysHeight && currentWidth < currentHeight)
                || (sysWidth < sysHeight && currentWidth > currentHeight)
                ? new Point(currentHeight, currentWidth)
                : new Point(currentWidth, currentHeight);
    }

    private static MultiWrapper which(Context context, Display display) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later the size comes from the resolved display mode. Earlier releases
            // query PoseUtils and fall back to the real size when that yields null.
            return new MultiWrapper(10, DisplayModeHelper.resolveMode(context, display).size);
        }
        Point size = PoseUtils.queryDisplaySize(context, display);
        if (size == null) {
            size = new Point();
            display.getRealSize(size);
        }
        return new MultiWrapper(10, size);
    }
}
