package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.Display;

/**
 * Output format of the player: plain 2D, side-by-side stereo (each eye gets half the display), or
 * the head-tracked spatial screen on glasses. disparity is the eye-picture aspect scale handed to
 * the stereo renderer.
 */
public enum ScreenFormat {
    TWO_D(1f),
    SIDE_BY_SIDE(1f),
    SPATIAL(1f);

    public final float disparity;

    ScreenFormat(float disparity) {
        this.disparity = disparity;
    }

    /**
     * 2D always works. The stereo and spatial formats need the Vulkan renderer; side by side also
     * needs a landscape display, and spatial a USB host for the glasses.
     */
    public final boolean isAvailable(Context context, Display display) {
        if (this == TWO_D) return true;
        PackageManager packages = context.getPackageManager();
        if (!packages.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL)) return false;
        if (this == SPATIAL) return packages.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        Point size = new Point();
        display.getRealSize(size);
        return size.x > size.y;
    }

    /** The picture size the receiver decodes to: one eye's half for side by side. */
    public final Point computeSize(Point displaySize) {
        if (this == SIDE_BY_SIDE) return new Point(Math.max(1, displaySize.x / 2), displaySize.y);
        return new Point(displaySize.x, displaySize.y);
    }
}
