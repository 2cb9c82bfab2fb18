package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/** Small platform calls of the player. */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /** Request code 10, which the player's onRequestPermissionsResult answers. */
    public static void request(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 10);
    }

    /** 0 lets the system pick the display mode again. */
    public static void setPreferredDisplayModeId(WindowManager.LayoutParams attributes, int modeId) {
        attributes.preferredDisplayModeId = modeId;
    }
}
