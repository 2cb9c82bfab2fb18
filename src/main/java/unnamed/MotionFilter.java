package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Touchpad gesture state for the AirPlay HID pointer. The activity runs the gesture rules on
 * these fields: one finger moves through the sink, two fingers scroll, a tap fires tapListener.
 */
public final class MotionFilter {
    public final ByteStreamHandler sink;
    public final CastController tapListener;
    public final float density;
    public final int touchSlop;
    public float lastX;
    public float lastY;
    public float remainderX;
    public float remainderY;
    public boolean tracking;
    public boolean tapCandidate;

    public MotionFilter(Context context, ByteStreamHandler sink, CastController tapListener) {
        this.sink = sink;
        this.tapListener = tapListener;
        this.density = context.getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Moves the anchor to the centroid of the pointers, leaving out the one at skipIndex (a
     * pointer being lifted; -1 for none), so the next move is measured from the new finger set.
     */
    public void resetAnchor(MotionEvent event, int skipIndex) {
        float sumX = 0f;
        float sumY = 0f;
        int count = 0;
        for (int index = 0; index < event.getPointerCount(); index++) {
            if (index != skipIndex) {
                sumX += event.getX(index);
                sumY += event.getY(index);
                count++;
            }
        }
        if (count > 0) {
            lastX = sumX / count;
            lastY = sumY / count;
        }
    }
}
