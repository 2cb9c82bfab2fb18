package unnamed;

/** Failure helpers shared across the app: each one throws; callers follow it with {@code throw null}. */
public final class Log2 {
    private Log2() {}

    public static void argumentError(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A negative element count. */
    public static void error(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A reply that breaks the control protocol; FrameException leaves without a throws clause. */
    public static void fail(String message, Throwable cause) {
        throw Log2.<RuntimeException>sneaky(new FrameException(message, cause));
    }

    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failCheck(String message) {
        throw new IllegalStateException(message);
    }

    /** A value that no branch of a complete switch takes. */
    public static void failNoBranch() {
        throw new UnknownStateException();
    }

    public static void failRequirement(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void formatError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reject(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void stateError(String message) {
        throw new IllegalStateException(message);
    }

    public static void unreachable() {
        throw new UnknownStateException();
    }

    /** Logs a USB video warning; the caller goes on with its fallback value. */
    public static void w(String message) {
        android.util.Log.w("UsbVideoSink", message);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
