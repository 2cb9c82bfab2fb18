package unnamed;

import android.widget.Toast;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/**
 * Ties a protocol engine to the player session it was started for: token is the player's
 * sessionGeneration at start, so reports from an older session are dropped.
 */
public final class PlayerCallback implements ReceiverListener {
    public final ReceiverPlayerActivity activity;
    public final int token;

    public PlayerCallback(ReceiverPlayerActivity activity, int token) {
        this.activity = activity;
        this.token = token;
    }

    /** Shows a short message from the engine, on the UI thread, while its session is current. */
    public final void showMessage(String message) {
        activity.runOnUiThread(() -> {
            if (activity.sessionGeneration == token && !activity.isFinishing()) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
