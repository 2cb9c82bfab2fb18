/*
 * Switches a window to full-screen video through the API the running Android version offers.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/** Window helpers of the player. */
public final class LayoutHelper {
    private LayoutHelper() {
    }

    /** Full screen video: status and navigation bars hidden, shown again only by a swipe. */
    @SuppressWarnings("deprecation")
    public static void hideSystemBars(Window window) {
        // From API level 30 the bars are hidden through WindowInsetsController; older versions
        // fall back to the deprecated system UI flags below.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController controller = window.getInsetsController();
            // When the window returns no controller, the bars stay as they are.
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // IMMERSIVE_STICKY keeps the bars hidden until a swipe. The LAYOUT flags lay content
            // out as if the bars were absent, so the video does not shift when they hide or
            // reappear.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
