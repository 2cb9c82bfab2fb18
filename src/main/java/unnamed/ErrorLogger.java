package unnamed;

/** Static helpers that throw the exception a failed check calls for. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Throws IllegalStateException with the message followed by the value. */
    public static void error(String message, Object value) {
        throw new IllegalStateException(message + value);
    }

    /** Kotlin's error(): throws IllegalStateException with the message. */
    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    /** Throws IOException for badly encoded input: the message followed by the value. */
    public static void invalidEncoding(String message, String value) throws java.io.IOException {
        throw new java.io.IOException(message + value);
    }
}
