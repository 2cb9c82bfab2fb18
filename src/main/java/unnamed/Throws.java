package unnamed;

/** Failure helpers: each one throws; callers follow it with {@code throw null} or a dead return. */
public final class Throws {
    private Throws() {}

    /** kotlin error(): an impossible or unknown state. */
    public static void throwError(String message) {
        throw new IllegalStateException(message);
    }

    /** A failed requirement on an argument. */
    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwInvalidArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A value that no branch of a complete switch takes. */
    public static void throwNoWhenBranchMatched() {
        throw new UnknownStateException();
    }
}
