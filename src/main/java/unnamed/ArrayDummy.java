package unnamed;

/** Failed checks of the receiver session; each throws. */
public final class ArrayDummy {
    private ArrayDummy() {
    }

    /** A value that must be there is missing, or a state check failed. */
    public static void warn(String message) {
        throw new IllegalStateException(message);
    }

    /** An argument check failed. */
    public static void debug(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A value no branch expects. */
    public static void unexpected() {
        throw new UnknownStateException();
    }
}
