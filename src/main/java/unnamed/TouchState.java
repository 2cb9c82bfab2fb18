package unnamed;

import java.util.List;

/** The contacts last sent down to the phone and the video size they were sent in. */
public final class TouchState {
    public final int width;
    public final int height;
    public final List points;

    public TouchState(int width, int height, List points) {
        this.width = width;
        this.height = height;
        this.points = points;
    }
}
