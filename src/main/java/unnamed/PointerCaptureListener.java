package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/** Captured (relative) mouse motion of the stream view goes to the AirPlay HID mouse. */
public final class PointerCaptureListener implements View.OnCapturedPointerListener {
    public final ReceiverPlayerActivity activity;

    public PointerCaptureListener(ReceiverPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCapturedPointer(View view, MotionEvent event) {
        return activity.handleAirPlayMotion(event);
    }
}
