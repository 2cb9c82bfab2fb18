/*
 * Draws an on-screen joystick made of an outer ring, a center ring and a knob, and turns touches
 * into stick values for its StickSetter listeners. handleTouch computes the touch offset, distance
 * and angle from the view center, updates state and mode, places the knob and notifies listeners.
 * drawControl renders from those fields, and onSizeChanged sets the three radii both depend on. A
 * quick double tap sets stick-button flags on each listener's overlay, and release clears them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.limelight.Game;

import java.util.ArrayList;

public final class JoystickView extends ScalableView {
    public float outerRadius = 0.0f;
    public float innerRadius = 0.0f;
    public float centerRadius = 0.0f;
    public float dx = 0.0f;
    public float dy = 0.0f;
    public double distance = 0.0;
    public double angle = 0.0;
    public float knobX = 0.0f;
    public float knobY = 0.0f;
    public final Paint paint = new Paint();
    /**
     * 1 when released, 2 when pressed but not yet moving the stick, 3 once stick values are being
     * sent.
     */
    public int state = 1;
    /**
     * 2 after a double tap, otherwise 1. It returns to 1 only on the next press, so the press
     * right after a double tap cannot trigger another.
     */
    public int mode = 1;
    public final ArrayList listeners = new ArrayList<>();
    /**
     * Event time of the previous press, used for the 350 ms double-tap window and the 150 ms hold
     * test.
     */
    public long lastDownTime = 0;

    public JoystickView(OverlayHost context, Game activity, int controlId) {
        super(context, activity, controlId);
        // Integer division, so an odd width puts the center half a pixel to the left.
        knobX = getWidth() / 2;
        knobY = getHeight() / 2;
    }

    @Override
    public final void drawControl(Canvas canvas) {
        canvas.drawColor(0);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getDefaultStrokeWidth());
        // The outer ring takes the active color only while pressed after a double tap.
        if (isPressed() && mode != 1)
            paint.setColor(activeColor);
        else
            paint.setColor(getDefaultColor());
        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                outerRadius,
                paint);

        paint.setColor(getDefaultColor());
        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                centerRadius,
                paint);

        // Index 0 draws the knob centered in the default color. Indexes 1 and 2 draw it at knobX,
        // knobY in the active color.
        switch (Strings.toIndex(state)) {
            case 0: {
                paint.setColor(getDefaultColor());
                canvas.drawCircle(
                        getWidth() / 2,
                        getHeight() / 2,
                        innerRadius,
                        paint);
                break;
            }

            case 1:
            case 2: {
                paint.setColor(activeColor);
                canvas.drawCircle(
                        knobX,
                        knobY,
                        innerRadius,
                        paint);
                break;
            }
        }
    }

    @Override
    public final boolean handleTouch(MotionEvent ev) {
        int prevMode = mode;

        // Offsets are touch position minus center, so positive dy is below the center and positive
        // dx is to the right.
        dy = -(getHeight() / 2 - ev.getY());
        dx = -(getWidth() / 2 - ev.getX());

        distance = Math.sqrt(dx * dx + dy * dy);
        // Angle is measured from straight up turning left: 0 is up, PI/2 left, PI down and 3PI/2
        // right. A touch directly right of center gives 3PI/2.
        angle = dx == 0f
                ? (dy > 0f ? Math.PI : 0)
                : dy == 0f
                ? (dx > 0f ? Math.PI * 3 / 2 : dx < 0f ? Math.PI / 2 : 0)
                : dx > 0f
                ? (dy < 0f ? Math.PI * 3 / 2 + Math.atan(-dy / dx) : Math.PI + Math.atan(dx / dy))
                : (dy > 0f ? Math.PI / 2 + Math.atan(dy / -dx) : Math.atan(-dx / -dy));
        // Touches outside the outer ring are ignored unless a press is already in progress, so a
        // drag may leave the ring.
        if (distance > outerRadius && !isPressed())
            return false;
        // Clamped so the knob circle stays inside the outer ring.
        if (distance > outerRadius - innerRadius)
            distance = outerRadius - innerRadius;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = 2;
                // A second tap within 350 ms presses the stick buttons.
                if (prevMode == 1
                        && ev.getEventTime() - lastDownTime <= 350) {
                    mode = 2;
                    for (Object obj : listeners) {
                        StickSetter listener = (StickSetter) obj;
                        switch (listener.mode) {
                            default:
                                OverlayHost overlay = listener.target;
                                overlay.controls.flags |= 0x80;
                                overlay.refresh();
                                break;
                            case 0:
                                OverlayHost overlay2 = listener.target;
                                overlay2.controls.flags |= 0x40;
                                overlay2.refresh();
                                break;
                        }
                    }
                } else {
                    mode = 1;
                    for (Object obj : listeners) {
                        StickSetter listener = (StickSetter) obj;
                    }
                }
                // Recorded after the double-tap test, so that test compares against the previous
                // press.
                lastDownTime = ev.getEventTime();
                setPressed(true);
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }

        if (isPressed()) {
            long time = ev.getEventTime();
            float maxDistance = outerRadius - innerRadius;

            // With this angle convention these reduce to knobDy = distance·cos(angle) and knobDx =
            // distance·sin(angle). A touch 30 px right of center gives knobDx = −30 and knobX =
            // center + 30.
            float knobDy = (float) (distance * Math.sin(Math.PI / 2 - angle));
            float knobDx = (float) (distance * Math.cos(Math.PI / 2 - angle));

            knobX = getWidth() / 2 - knobDx;
            knobY = getHeight() / 2 - knobDy;

            // Once in state 3 the stick stays active. Otherwise it activates after 150 ms held or
            // when the touch leaves the center ring, so a short tap near the center sends no stick
            // values.
            int newState = state == 3
                    || time - lastDownTime > 150
                    || distance > centerRadius
                    ? 3
                    : 2;
            state = newState;

            if (newState == 3) {
                // Normalized to −1..1 by the clamped maximum, with right and up positive. 30 px
                // right with maxDistance 80 gives stickX 0.375.
                float stickX = -knobDx / maxDistance;
                float stickY = knobDy / maxDistance;

                for (Object obj : listeners) {
                    StickSetter listener = (StickSetter) obj;
                    listener.setStick(stickX, stickY);
                }
            }
        } else {
            // On release, both stick-button flags are cleared on each listener's overlay and every
            // stick is recentered to zero.
            state = 1;

            for (Object obj : listeners) {
                StickSetter listener = (StickSetter) obj;
                switch (listener.mode) {
                    default:
                        OverlayHost overlay2 = listener.target;
                        overlay2.controls.flags &= ~0x80;
                        overlay2.refresh();
                        break;
                    case 0:
                        OverlayHost overlay = listener.target;
                        overlay.controls.flags &= ~0x40;
                        overlay.refresh();
                        break;
                }
            }

            for (Object obj : listeners) {
                StickSetter listener = (StickSetter) obj;
                listener.setStick(0f, 0f);
            }
        }

        // Redraws so drawControl shows the new knob position and state. The touch counts as
        // consumed.
        invalidate();
        return true;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The outer radius loses two stroke widths to leave room for the ring's stroke. All three
        // radii scale from half the view width.
        outerRadius = scaledDimension(getCorrectWidth() / 2, 100f)
                - 2 * getDefaultStrokeWidth();
        centerRadius = scaledDimension(getCorrectWidth() / 2, 30f);
        innerRadius = scaledDimension(getCorrectWidth() / 2, 20f);
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }
}
