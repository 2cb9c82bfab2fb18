package unnamed;

import android.content.Context;
import android.graphics.drawable.Icon;

public final class ShortcutIcons {
    private ShortcutIcons() {
    }

    /** The app's own launcher icon, for shortcuts this app pins. */
    public static Icon forActivity(Context context) {
        return Icon.createWithResource(context, context.getApplicationInfo().icon);
    }
}
