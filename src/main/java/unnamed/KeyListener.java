package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/**
 * Key listener of the stream view. On a secondary display the view sits in a Presentation whose
 * keys never pass the activity's dispatchKeyEvent, so AirPlay keys are forwarded from here.
 */
public final class KeyListener implements View.OnKeyListener {
    public final ReceiverPlayerActivity activity;

    public KeyListener(ReceiverPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return activity.handleAirPlayKey(event);
    }
}
