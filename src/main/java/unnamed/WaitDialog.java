package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A titled message shown while a blocking job runs. show and dismiss may be called from any
 * thread; both run on the activity's UI thread in call order.
 */
public final class WaitDialog implements Runnable {
    public final Activity activity;
    public final String title;
    public final String message;
    public final boolean cancelable;
    public AlertDialog dialog;
    public boolean dismissed;

    public WaitDialog(Activity activity, String title, String message, boolean cancelable) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
    }

    public static WaitDialog show(Activity activity, String title, String message, boolean cancelable) {
        WaitDialog waitDialog = new WaitDialog(activity, title, message, cancelable);
        activity.runOnUiThread(waitDialog);
        return waitDialog;
    }

    @Override
    public void run() {
        if (!dismissed && !activity.isFinishing()) {
            dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable).show();
        }
    }

    public void dismiss() {
        activity.runOnUiThread(() -> {
            dismissed = true;
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }
}
