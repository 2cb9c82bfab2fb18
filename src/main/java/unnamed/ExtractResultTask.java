/*
 * Built with the outcome of a preparation and run once on the UI thread. resultCallback runs
 * first, before any check. After that the task stops when the installer is closed or the activity
 * is finishing, so neither the dialog nor a message is touched on a screen that is going away.
 */
package unnamed;

import android.app.AlertDialog;

import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.qiyi.video.cn.R;

/**
 * The end of a depth preparation, on the UI thread: the entry screen leaves its preparing state,
 * and unless the user cancelled, the dialog closes and the outcome is shown.
 */
public final class ExtractResultTask implements Runnable {
    public final ActivityActionTask resultCallback;
    public final ReceiverEntryActivity activity;
    public final ClosedFlagSet installer;
    public final AlertDialog dialog;
    public final Throwable error;
    public final DisplayOutputTask successHandler;
    public final DisplayOutputTask errorHandler;

    public ExtractResultTask(ActivityActionTask resultCallback, ReceiverEntryActivity activity, ClosedFlagSet installer, AlertDialog dialog,
            Throwable error, DisplayOutputTask successHandler, DisplayOutputTask errorHandler) {
        this.resultCallback = resultCallback;
        this.activity = activity;
        this.installer = installer;
        this.dialog = dialog;
        this.error = error;
        this.successHandler = successHandler;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void run() {
        resultCallback.run();
        if (installer.closed || activity.isFinishing()) {
            return;
        }
        // Dismissing is skipped when the dialog is no longer showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // A null error means success: the message is the depth-conversion string, followed by ": "
        // and the backend's display name when a backend is selected at run time.
        if (error == null) {
            BackendSpec backend = ArDeviceHelper.selectedBackend;
            successHandler.show(activity.getString(R.string.tv_depth_conversion) + (backend != null ? ": " + backend.displayName() : ""));
        } else {
            // An exception with no message falls back to its simple class name, so an IOException
            // with a null message shows "IOException".
            String message = error.getMessage();
            errorHandler.show(message != null ? message : error.getClass().getSimpleName());
        }
    }
}
