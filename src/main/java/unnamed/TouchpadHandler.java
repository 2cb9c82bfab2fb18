/*
 * Converts one finger gesture stream into mouse input for one button role. onTouchDown records the
 * start point and time and sets the scale to a 1280x720 target; for role 0 it also arms a 650 ms
 * long-press timer. onTouchMove decides whether the finger has really moved, then sends relative
 * moves, absolute positions or two-finger scrolls. onTouchUp either releases a drag or turns a
 * short, still tap into a button press followed by a delayed action. setPointerCount keeps the
 * peak finger count that the tap test uses, cancel stops the gesture until the next primary touch
 * down, and all timers run on the main looper's handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.limelight.nvstream.jni.MoonBridge;

// Turns touch gestures into relative mouse movement, scrolling and button clicks.
public final class TouchpadHandler
        implements TouchGestureHandler {
    public final InputSink inputSink;
    /**
     * Button role: 0 drives movement, scrolling and the long press; on release, role 1 maps to
     * button code 3 and every other role maps to code 1.
     */
    public final int mouseButton;
    public final View view;
    public final StreamSettings config;
    public int lastX = 0;
    public int lastY = 0;
    public int pointerCount;
    public boolean cancelled;
    public long startTime = 0L;
    public int startX = 0;
    public int startY = 0;
    public boolean moved;
    public boolean scrolling;
    /**
     * Highest pointer count seen since the last primary touch down; a tap needs it to equal
     * mouseButton + 1, so one finger for role 0 and two for role 1.
     */
    public int maxPointerCount;
    public final TouchpadTimerTask longPressAction = new TouchpadTimerTask(this, 0);
    public final Handler handler;
    public boolean dragging;
    /**
     * Target pixels per view pixel, set on every touch down; they start at 0.0, so moves before
     * the first onTouchDown come out as zero.
     */
    public double scaleX;
    public double scaleY;
    public double totalDistance;
    /**
     * Delayed follow-ups indexed by button code minus one, so code 1 uses the first entry and code
     * 3 the third.
     */
    public final Runnable[] delayedActions = new Runnable[]{
            new TouchpadTimerTask(this, 1),
            new TouchpadTimerTask(this, 2),
            new TouchpadTimerTask(this, 3),
            new TouchpadTimerTask(this, 4),
            new TouchpadTimerTask(this, 5)
    };

    public TouchpadHandler(InputSink inputSink, int mouseButton, View view, StreamSettings config) {
        this.inputSink = inputSink;
        this.mouseButton = mouseButton;
        this.view = view;
        this.config = config;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onTouchUp(long timestamp, int x, int y) {
        if (this.cancelled) {
            return;
        }
        TouchpadTimerTask longPressAction = this.longPressAction;
        Handler handler = this.handler;
        handler.removeCallbacks(longPressAction);
        int button = this.mouseButton;
        if (button == 1) {
            button = 3;
        } else {
            button = 1;
        }
        if (this.dragging) {
            this.inputSink.releaseButton((byte) button);
        } else if (!this.dragging && !this.moved && !this.scrolling && this.mouseButton + 1 == this.maxPointerCount) {
            // Timing and distance use the last tracked position, not the lift coordinates: down at
            // t=1000 and up at t=1200 gives 200 ms, inside the 250 ms limit.
            long elapsed = timestamp - this.startTime;
            int currentX = this.lastX;
            int currentY = this.lastY;
            // A short tap without movement presses the button; the delayed action follows up shortly after.
            if (Math.abs(currentX - this.startX) <= 20
                    && Math.abs(currentY - this.startY) <= 20
                    && elapsed <= 250L) {
                InputSink inputSink = this.inputSink;
                byte buttonCode = (byte) button;
                inputSink.pressButton(buttonCode);
                Runnable delayedAction = this.delayedActions[button - 1];
                // Removing first keeps a fast second tap from queuing the follow-up twice; only
                // the latest one runs, 100 ms after its press.
                handler.removeCallbacks(delayedAction);
                handler.postDelayed(delayedAction, 100L);
            }
        }
    }

    @Override
    public final void onTouchMove(int x, int y) {
        if (!this.cancelled && (x != this.lastX || y != this.lastY)) {
            if (!this.moved && !this.dragging) {
                int distanceX = Math.abs(x - this.startX);
                int distanceY = Math.abs(y - this.startY);
                Handler handler = this.handler;
                TouchpadTimerTask longPressAction = this.longPressAction;
                // Inside the 20-pixel box on both axes only the accumulated path length counts:
                // steps of (3,4) add 5 each, so the fifth such step reaches 25 and marks the
                // gesture moved.
                if (distanceX <= 20 && distanceY <= 20) {
                    // Accumulate the travelled distance while still near the start point.
                    double step = Math.sqrt(Math.pow(y - this.lastY, 2.0) + Math.pow(x - this.lastX, 2.0));
                    this.totalDistance = this.totalDistance + step;
                    if (this.totalDistance >= 25.0) {
                        this.moved = true;
                        handler.removeCallbacks(longPressAction);
                    }
                } else {
                    this.moved = true;
                    handler.removeCallbacks(longPressAction);
                }
            }

            boolean scrollGesture = false;
            // Scrolling needs role 0, exactly two pointers and a confirmed move, and it is
            // recomputed on every move event.
            if (this.mouseButton == 0 && this.pointerCount == 2 && this.moved) {
                scrollGesture = true;
            }

            this.scrolling = scrollGesture;
            if (this.mouseButton != 0) {
                this.lastX = x;
                this.lastY = y;
            } else {
                int deltaX = x - this.lastX;
                int deltaY = y - this.lastY;
                // Rounding the magnitude before restoring the sign makes left and right moves
                // round alike. With a view 3200 pixels wide, scaleX is 0.4: a 1-pixel move rounds
                // to 0 and lastX stays, then the next pixel gives a delta of 2, which scales to
                // 0.8 and moves by 1.
                int moveX = (int) Math.round((double) Math.abs(deltaX) * this.scaleX);
                int moveY = (int) Math.round((double) Math.abs(deltaY) * this.scaleY);
                if (x < this.lastX) {
                    moveX = -moveX;
                }

                if (y < this.lastY) {
                    moveY = -moveY;
                }

                if (this.pointerCount == 2) {
                    if (this.scrolling) {
                        // Vertical motion becomes high-resolution scroll at five units per scaled
                        // pixel, truncated to a short; nothing is sent for two fingers while
                        // scrolling is false.
                        short scrollAmount = (short) (moveY * 5);
                        // Every send is skipped while the sink is blocked, but lastX and lastY
                        // still advance below, so motion made while blocked is dropped and not
                        // sent later.
                        if (!this.inputSink.blocked) {
                            MoonBridge.sendMouseHighResScroll(scrollAmount);
                        }
                    }
                } else if (this.config.absoluteMouse) {
                    short shortX = (short) moveX;
                    short shortY = (short) moveY;
                    short width = (short) this.view.getWidth();
                    short height = (short) this.view.getHeight();
                    if (!this.inputSink.blocked) {
                        MoonBridge.sendMouseMoveAsMousePosition(shortX, shortY, width, height);
                    }
                } else {
                    short shortX = (short) moveX;
                    short shortY = (short) moveY;
                    if (!this.inputSink.blocked) {
                        MoonBridge.sendMouseMove(shortX, shortY);
                    }
                }

                if (moveX != 0) {
                    this.lastX = x;
                }

                if (moveY != 0) {
                    this.lastY = y;
                }
            }
        }
    }

    @Override
    public final void setPointerCount(int count) {
        this.pointerCount = count;
        if (count > this.maxPointerCount) {
            this.maxPointerCount = count;
        }
    }

    @Override
    public final void cancel() {
        this.cancelled = true;
        this.handler.removeCallbacks(this.longPressAction);
        if (this.dragging) {
            int button = this.mouseButton;
            if (button == 1) {
                button = 3;
            } else {
                button = 1;
            }

            this.inputSink.releaseButton((byte) button);
        }
    }

    @Override
    public final int getButton() {
        return this.mouseButton;
    }

    @Override
    public final void onTouchDown(int x, int y, long timestamp, boolean primary) {
        this.scaleX = (double) 1280 / (double) this.view.getWidth();
        this.scaleY = (double) 720 / (double) this.view.getHeight();
        this.lastX = x;
        this.startX = x;
        this.lastY = y;
        this.startY = y;
        if (primary) {
            // Only a primary touch resets the gesture state, and maxPointerCount restarts from the
            // most recently set pointerCount.
            this.maxPointerCount = this.pointerCount;
            this.startTime = timestamp;
            this.scrolling = false;
            this.moved = false;
            this.dragging = false;
            this.cancelled = false;
            this.totalDistance = 0.0;
            if (this.mouseButton == 0) {
                Handler handler = this.handler;
                TouchpadTimerTask longPressAction = this.longPressAction;
                handler.removeCallbacks(longPressAction);
                // Fires if the finger stays down without moving.
                handler.postDelayed(longPressAction, 650L);
            }
        }
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelled;
    }
}
