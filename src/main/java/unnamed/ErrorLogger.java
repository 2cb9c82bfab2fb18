package unnamed;

/** Static helpers that throw the exception a failed check calls for. */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Throws IllegalStateException with the message followed by the value. */
    public static void error(String message, Object value) {
        throw new IllegalStateException(message + value);
    }
}
