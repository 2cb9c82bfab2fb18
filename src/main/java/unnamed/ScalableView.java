package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/** An element of the on-screen controller: draws itself to its size and handles its touches. */
public abstract class ScalableView extends View {
    public final VirtualController controller;
    public final int elementId;
    public int normalColor = 0xF0888888;
    public int pressedColor = 0xF00000FF;

    public ScalableView(VirtualController controller, Context context, int elementId) {
        super(context);
        this.controller = controller;
        this.elementId = elementId;
    }

    /** percent of value, e.g. percentOf(200, 25) is 50. */
    public static float percentOf(int value, float percent) {
        return value * percent / 100f;
    }

    public int getDefaultColor() {
        return normalColor;
    }

    /** A stroke a tenth of the smaller side wide. */
    public float getDefaultStrokeWidth() {
        return Math.min(getWidth(), getHeight()) * 0.1f;
    }

    public abstract void drawContent(Canvas canvas);

    public abstract boolean handleTouch(MotionEvent event);

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }
}
