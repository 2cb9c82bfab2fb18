package unnamed;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/**
 * When the spatial output has closed, continues the player's teardown on its UI thread; a close
 * failure is only logged (ReceiverTask kind 3).
 */
public final class ContinueAction implements CompletionCallback {
    public final ReceiverPlayerActivity activity;
    public final Runnable continuation;

    public ContinueAction(ReceiverPlayerActivity activity, Runnable continuation) {
        this.activity = activity;
        this.continuation = continuation;
    }

    @Override
    public final void accept(Object value, Throwable failure) {
        activity.runOnUiThread(new ReceiverTask(3, failure, continuation));
    }
}
