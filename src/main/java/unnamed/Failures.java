package unnamed;

/** Failure helpers: each one throws; callers follow it with {@code throw null}. */
public final class Failures {
    private Failures() {}

    public static void checkFailed(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** A malformed stream unit; FrameException leaves without a throws clause. */
    public static void malformed(String message, Throwable cause) {
        throw Failures.<RuntimeException>sneaky(new FrameException(message, cause));
    }

    /** A required value that is null. */
    public static void missing(String message) {
        throw new NullPointerException(message);
    }

    public static void reject(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void requireFailed(String message) {
        throw new IllegalArgumentException(message);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
