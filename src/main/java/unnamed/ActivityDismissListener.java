/*
 * Dismiss handler shared by two receiver screens. The mode chosen at construction decides what
 * dismissing the dialog does: it either clears the entry screen's pairing dialog reference or
 * closes the player screen.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.nortevo.arctrl.receiver.ReceiverEntryActivity;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    /**
     * Selects the branch in onDismiss. 0 means the host is a ReceiverEntryActivity and any other
     * value means a ReceiverPlayerActivity; a host of the other class fails the cast with
     * ClassCastException.
     */
    public final int mode;
    public final Activity host;

    public ActivityDismissListener(Activity activity, int mode) {
        this.mode = mode;
        this.host = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                ReceiverEntryActivity activity = (ReceiverEntryActivity) this.host;
                activity.pairingDialog = null;
                return;
            default:
                ReceiverPlayerActivity activity2 = (ReceiverPlayerActivity) this.host;
                ExecutorService executor = ReceiverPlayerActivity.EXECUTOR;
                // Skipping finish when the activity is already finishing avoids a second finish
                // request.
                if (activity2.isFinishing()) return;
                activity2.finish();
                return;
        }
    }
}
