package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;

/** Calls that need a newer API level than the app's minimum; callers check the level. */
public final class ApiCompat {
    private ApiCompat() {
    }

    /**
     * API 33+: the receivers hear system broadcasts and this app's own PendingIntents only, so
     * they are not exported.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** API 26+: the stream view takes focus by default, which pointer capture requires. */
    public static void enableCapture(View view) {
        view.setFocusedByDefault(true);
    }
}
