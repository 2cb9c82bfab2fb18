package unnamed;

public final class AxisMath {
    private AxisMath() {
    }

    /** Limits a normalized axis value to 0..1. */
    public static float clamp(float value) {
        return value < 0f ? 0f : Math.min(value, 1f);
    }
}
