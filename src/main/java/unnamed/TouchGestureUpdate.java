package unnamed;

import java.util.List;

/** A touch frame for the phone: its phase, the active contacts and the video size they lie in. */
public final class TouchGestureUpdate extends SessionEvent {
    public final TouchAction action;
    public final List points;
    public final int width;
    public final int height;

    public TouchGestureUpdate(TouchAction action, List points, int width, int height) {
        this.action = action;
        this.points = points;
        this.width = width;
        this.height = height;
    }
}
