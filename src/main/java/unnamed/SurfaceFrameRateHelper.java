package unnamed;

import android.view.Surface;

/** API 31+: tells the display the video's frame rate and lets it switch modes for it. */
public final class SurfaceFrameRateHelper {
    private SurfaceFrameRateHelper() {
    }

    public static void setFrameRate(Surface surface, int fps) {
        surface.setFrameRate(fps, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE, Surface.CHANGE_FRAME_RATE_ALWAYS);
    }
}
