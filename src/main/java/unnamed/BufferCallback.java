package unnamed;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/** A fatal stereo or spatial output error, from any thread, ends the player with a toast. */
public final class BufferCallback implements FailureListener {
    public final ReceiverPlayerActivity activity;

    public BufferCallback(ReceiverPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void failed(String message) {
        activity.runOnUiThread(() -> activity.showSpatialError(message));
    }
}
