package unnamed;

/** One contact read from a USB touchscreen report: its contact id and x, y in 0..1. */
public final class NormalizedTouchEvent {
    public final int id;
    public final float x;
    public final float y;

    public NormalizedTouchEvent(int id, float x, float y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }
}
