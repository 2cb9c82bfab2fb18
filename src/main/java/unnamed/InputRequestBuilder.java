package unnamed;

import android.view.Surface;

/** Small platform calls of the player's windows and surfaces. */
public final class InputRequestBuilder {
    private InputRequestBuilder() {
    }

    /** API 30 block model: the queue request carries the first size bytes of block. */
    public static android.media.MediaCodec.QueueRequest request(android.media.MediaCodec.QueueRequest request, android.media.MediaCodec.LinearBlock block, int size) {
        return request.setLinearBlock(block, 0, size);
    }

    /** API 30: tells the display the video's frame rate (no mode-switch strategy before 31). */
    public static void setFrameRate(Surface surface, int fps) {
        surface.setFrameRate(fps, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE);
    }

    /** The window draws under the system bars, which stay hidden (API 30+). */
    public static void applyWindowInsets(android.view.Window window) {
        window.setDecorFitsSystemWindows(false);
        // Through the decor view, which is installed here when a dialog's onCreate comes before its content.
        android.view.WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
        if (controller != null) {
            controller.hide(android.view.WindowInsets.Type.systemBars());
            controller.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }
}
