/*
 * Adapts the platform back-invocation callback to the receiver player activity. The kind fixed at
 * construction picks which of the activity's two back handlers each back event reaches.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class BackInvokeCallback implements OnBackInvokedCallback {
    public final int kind;

    public BackInvokeCallback(ReceiverPlayerActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    /**
     * Each back event is sent to this one activity instance, which the callback keeps for its
     * whole lifetime.
     */
    public final ReceiverPlayerActivity activity;

    @Override
    public final void onBackInvoked() {
        // kind 0 goes through onBackPressed; any other kind calls onBackKey directly.
        switch (this.kind) {
            case 0:
                this.activity.onBackPressed();
                break;
            default:
                ReceiverPlayerActivity activity = this.activity;
                ExecutorService executorService = ReceiverPlayerActivity.EXECUTOR;
                activity.onBackKey();
                break;
        }
    }
}
