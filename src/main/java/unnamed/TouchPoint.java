package unnamed;

/** One touch contact in the phone's video pixels. */
public final class TouchPoint {
    public final int id;
    public final int x;
    public final int y;

    public TouchPoint(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }
}
