package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Tells the user how a depth preparation ended: kind 0 success (short), any other kind failure
 * (long).
 */
public final class DisplayOutputTask {
    public final Activity activity;
    public final int kind;

    public DisplayOutputTask(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public final void show(String message) {
        Toast.makeText(activity, message, kind == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
