/*
 * An on-screen round button of a VirtualController. It draws itself as an oval holding an icon or
 * text, and reports presses and releases to its ButtonListener objects. Buttons with the same
 * groupId work together: while one is held, sliding the finger onto another in the group presses
 * it on the first one's behalf (recorded in pressedBy), and sliding off releases it. Every press
 * posts longPressTask on the controller's handler after 3000 ms, and every release cancels it, so
 * the task runs only if a press is held that long.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;

public class GroupedButton extends ScalableView {
    public final ArrayList listeners = new ArrayList();
    public final long pressHoldDelay = 3000;
    public final Paint paint;
    public final RectF bounds;
    /**
     * The button whose drag pressed this one. It is null when this button was touched directly or
     * is not pressed.
     */
    public GroupedButton pressedBy;
    public final int groupId;
    public String text = "";
    public int iconRes = -1;
    /**
     * Posted 3000 ms after each press and cancelled on each release.
     */
    public final TaskDispatcher longPressTask = new TaskDispatcher(7, this);

    public GroupedButton(VirtualController host, int id, int group, Context context) {
        super(host, context, id);
        this.paint = new Paint();
        this.bounds = new RectF();
        this.pressedBy = null;
        this.groupId = group;
    }

    @Override
    public final void drawContent(Canvas canvas) {
        // Clears to colour 0 (fully transparent) so earlier frames do not show through.
        canvas.drawColor(0);
        // Text size is a quarter of the width; for example, a 200 px wide button gets 50 px text.
        float scaledSize = ScalableView.percentOf(getWidth(), 25.0f);
        Paint paint = this.paint;
        paint.setTextSize(scaledSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getDefaultStrokeWidth());
        paint.setColor(isPressed() ? pressedColor : getDefaultColor());
        paint.setStyle(Paint.Style.STROKE);
        float stroke = paint.getStrokeWidth();
        RectF rect = this.bounds;
        // Insets the oval by the stroke width on every side so the outline is not clipped. For
        // example, width 100 and stroke 4 give left 4 and right 96.
        rect.top = stroke;
        rect.left = stroke;
        rect.right = getWidth() - rect.left;
        rect.bottom = getHeight() - rect.top;
        canvas.drawOval(rect, paint);
        if (this.iconRes != -1) {
            Drawable drawable = getResources().getDrawable(this.iconRes);
            // The icon is inset 5 px on every side and replaces the text; it is never drawn
            // together with the text.
            drawable.setBounds(5, 5, getWidth() - 5, getHeight() - 5);
            drawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(getDefaultStrokeWidth() / 2);
            // Centres the text horizontally and puts its baseline at 63% of the height.
            canvas.drawText(this.text, ScalableView.percentOf(getWidth(), 50.0f), ScalableView.percentOf(getHeight(), 63.0f), paint);
        }
    }

    @Override
    public final boolean handleTouch(MotionEvent event) {
        // Adds the view's position so the touch is in the controller's coordinates, the same space
        // that other buttons' getX and getY use.
        float touchX = getX() + event.getX();
        float touchY = getY() + event.getY();
        int actionMasked = event.getActionMasked();
        // The masked action codes are 0 for down, 1 for up, 2 for move and 3 for cancel.
        if (actionMasked != 0) {
            if (actionMasked == 1 || actionMasked == 3) {
                setPressed(false);
                notifyReleased();
                // Runs after un-pressing itself, so buttons this one pressed copy the released
                // state and let go.
                updateGroupState(touchX, touchY);
                invalidate();
            } else if (actionMasked == 2) {
                updateGroupState(touchX, touchY);
            }
        } else {
            // A direct touch clears pressedBy, so no other button's drag can release this one.
            this.pressedBy = null;
            setPressed(true);
            notifyPressed();
            invalidate();
        }
        // Always consumes the event.
        return true;
    }

    public final void updateGroupState(float touchX, float touchY) {
        ArrayList elements = this.controller.elements;
        int size = elements.size();
        int index = 0;
        while (index < size) {
            ScalableView other = (ScalableView) elements.get(index);
            index++;
            if (other != this && other instanceof GroupedButton) {
                GroupedButton button = (GroupedButton) other;
                if (this.groupId == button.groupId) {
                    boolean pressed = button.isPressed();
                    // Leaves a button alone if another button already owns it, or if the touch
                    // lies outside its bounds (edges excluded). In that case the button is
                    // released only when this button pressed it. Otherwise the button copies this
                    // one's pressed state.
                    if (button.pressedBy != null && this != button.pressedBy || !(button.getX() < touchX) || !(button.getX() + button.getWidth() > touchX) || !(button.getY() < touchY) || !(button.getY() + button.getHeight() > touchY)) {
                        if (this == button.pressedBy) {
                            button.setPressed(false);
                        }
                    } else if (button.isPressed() != isPressed()) {
                        button.setPressed(isPressed());
                    }
                    // Notifies listeners and updates ownership only when the pressed state
                    // actually changed.
                    if (pressed != button.isPressed()) {
                        if (button.isPressed()) {
                            button.pressedBy = this;
                            button.notifyPressed();
                        } else {
                            button.pressedBy = null;
                            button.notifyReleased();
                        }
                        button.invalidate();
                    }
                }
            }
        }
    }

    public final void notifyPressed() {
        ArrayList listeners = this.listeners;
        int size = listeners.size();
        int index = 0;
        while (index < size) {
            Object obj = listeners.get(index);
            index++;
            ((ButtonListener) obj).onPressed();
        }
        VirtualController host = this.controller;
        // Removing the task before posting it leaves one pending task and restarts the 3 s timer
        // on every press.
        host.handler.removeCallbacks(this.longPressTask);
        host.handler.postDelayed(this.longPressTask, this.pressHoldDelay);
    }

    public final void notifyReleased() {
        ArrayList listeners = this.listeners;
        int size = listeners.size();
        int index = 0;
        while (index < size) {
            Object obj = listeners.get(index);
            index++;
            ((ButtonListener) obj).onReleased();
        }
        // Cancelling here means longPressTask runs only for a press held the full 3 seconds.
        this.controller.handler.removeCallbacks(this.longPressTask);
    }

    public void setIcon(int resId) {
        this.iconRes = resId;
        invalidate();
    }

    public void setText(String newText) {
        this.text = newText;
        invalidate();
    }

}
