package unnamed;

/** Range helpers. */
public final class ClampUtils {
    private ClampUtils() {
    }

    /** value limited to min..max. */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
