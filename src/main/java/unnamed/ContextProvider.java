package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/**
 * Root view of the player's content, created on the context of the display that shows it. While
 * the USB touch fallback reads a touchscreen itself, that screen's own kernel events are dropped
 * here so each touch arrives once.
 */
public final class ContextProvider extends FrameLayout {
    public final ReceiverPlayerActivity activity;

    public ContextProvider(ReceiverPlayerActivity activity, Context displayContext) {
        super(displayContext);
        this.activity = activity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        UsbTouchFallback fallback = activity.usbReceiver;
        if (fallback != null && fallback.isFromActiveDevice(event)) return true;
        return super.dispatchTouchEvent(event);
    }
}
