/*
 * Routes dialog key events by kind code: kind 0 passes the event to a VideoOutputController's
 * onVolumeKey and always returns false, so the dialog does not treat the key as consumed; any
 * other kind hands the event to the ReceiverPlayerActivity's handleCarlinkBack, whose boolean
 * result decides whether the key counts as handled.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class KeyDispatchListener implements DialogInterface.OnKeyListener {
    public final Object target;

    public final int kind;

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
                ((VideoOutputController) this.target).onVolumeKey(event);
                return false;
            default:
                ReceiverPlayerActivity activity = (ReceiverPlayerActivity) this.target;
                ExecutorService executor = ReceiverPlayerActivity.EXECUTOR;
                return activity.handleCarlinkBack(event);
        }
    }

    public KeyDispatchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
