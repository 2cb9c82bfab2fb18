package unnamed;

/** One touch contact's position, each axis 0..1 of the screen. Equal values make equal states. */
public final class AxisState {
    public final float x;
    public final float y;

    public AxisState(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AxisState && Float.compare(x, ((AxisState) other).x) == 0
                && Float.compare(y, ((AxisState) other).y) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(x) * 31 + Float.hashCode(y);
    }

    @Override
    public String toString() {
        return "AxisState(x=" + x + ", y=" + y + ")";
    }
}
