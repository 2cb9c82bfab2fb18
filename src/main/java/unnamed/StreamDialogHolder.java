package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/** Shows a message with an OK button from any thread; with finishOnDismiss the activity ends with it. */
public final class StreamDialogHolder {
    private StreamDialogHolder() {
    }

    public static void show(Activity activity, String title, String message, boolean finishOnDismiss) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        if (finishOnDismiss) {
                            activity.finish();
                        }
                    }).show();
        });
    }
}
