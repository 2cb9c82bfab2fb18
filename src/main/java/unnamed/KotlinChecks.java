package unnamed;

/**
 * The failures of Kotlin's require and exhaustive when, as the depth model code throws them.
 */
public final class KotlinChecks {
    private KotlinChecks() {
    }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /** A when over an enum met a value it does not list. */
    public static void noWhenBranch() {
        throw new IllegalStateException("No branch for this value");
    }
}
