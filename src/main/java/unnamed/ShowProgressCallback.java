/*
 * Progress callback that wraps each Progress value, together with the dialog, progress model,
 * status text and bar, into an UpdateProgressTask. It posts that task to the activity's UI thread,
 * so the views are touched only there.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevo.arctrl.receiver.ReceiverEntryActivity;

public final class ShowProgressCallback implements Transform {
    public final /* synthetic */ AlertDialog $dialog;
    public final /* synthetic */ ClosedFlagSet $progressModel;
    public final /* synthetic */ TextView $statusView;
    public final /* synthetic */ ProgressBar $progressBar;
    public final /* synthetic */ ReceiverEntryActivity $activity;

    public ShowProgressCallback(ReceiverEntryActivity activity, AlertDialog alertDialog, ClosedFlagSet progressModel, TextView textView, ProgressBar progressBar) {
        this.$activity = activity;
        this.$dialog = alertDialog;
        this.$progressModel = progressModel;
        this.$statusView = textView;
        this.$progressBar = progressBar;
    }

    @Override
    public final Object invoke(Object value) {
        // A value that is not a Progress fails the cast. UnitValue.INSTANCE is returned once the
        // task is posted, not once the update has run.
        Progress progress = (Progress) value;
        UpdateProgressTask action = new UpdateProgressTask(this.$dialog, this.$progressModel, this.$statusView, progress, this.$progressBar, 0);

        ReceiverEntryActivity activity;
        activity = this.$activity;

        activity.runOnUiThread(action);
        return UnitValue.INSTANCE;
    }
}
