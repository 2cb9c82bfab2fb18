package unnamed;

/**
 * The curved immersive screen of MultiWrapper mode 14: sphere radius, arc width, height and the
 * arc angle in radians.
 */
public final class ImmersiveGeometry {
    public final float radius;
    public final float width;
    public final float height;
    public final float angle;

    public ImmersiveGeometry(float radius, float width, float height, float angle) {
        this.radius = radius;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }

    /** A size must be a positive finite number; name tells which one failed. */
    public static void validate(float value, String name) {
        if (Float.isNaN(value) || Float.isInfinite(value) || value <= 0.0f) {
            Logger2.argumentError(name + " must be positive and finite");
        }
    }
}
