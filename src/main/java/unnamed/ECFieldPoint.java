package unnamed;

/**
 * Base of the speaker session events, which tell their kind apart by type, and home of shared
 * static helpers.
 */
public abstract class ECFieldPoint {
    public final int type;

    public ECFieldPoint(int type) {
        this.type = type;
    }

    /** Monotonic milliseconds, the clock every session deadline is measured on. */
    public static long currentMillis() {
        return System.nanoTime() / 1000000L;
    }

    /** "SimpleName：message", or the simple name alone when there is no message. */
    public static String describe(Throwable t) {
        String message = t.getMessage();
        return t.getClass().getSimpleName() + (message != null ? "：" + message : "");
    }

    /** The output settings the launcher and the player share (display, rotation, stereo flag). */
    public static android.content.SharedPreferences outputPreferences(android.content.Context context) {
        return context.getSharedPreferences("arctrl_moonlight_output", 0);
    }
}
