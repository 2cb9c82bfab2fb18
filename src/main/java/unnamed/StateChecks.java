package unnamed;

/** Kotlin's check/error failure: an IllegalStateException with the message. */
public final class StateChecks {
    private StateChecks() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
