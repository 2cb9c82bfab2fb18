package unnamed;

/** A display's field of view as tangents of its left, right, top and bottom half-angles. */
public final class SensorInfo {
    public final float left;
    public final float right;
    public final float top;
    public final float bottom;

    public SensorInfo(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "SensorInfo(left=" + left + ", right=" + right + ", top=" + top + ", bottom=" + bottom + ")";
    }
}
