package unnamed;

/** FOV tangents of a view: left and bottom negative, right and top positive. */
public final class FovRect {
    public final float left;
    public final float right;
    public final float top;
    public final float bottom;

    public FovRect(float left, float right, float top, float bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /** A centered screen of the given width and aspect at unit distance, as FOV tangents. */
    public static FovRect fromWidth(float width, float aspect) {
        float halfWidth = width / 2f;
        float halfHeight = halfWidth / aspect;
        return new FovRect(-halfWidth, halfWidth, halfHeight, -halfHeight);
    }
}
