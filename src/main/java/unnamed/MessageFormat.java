package unnamed;

/** Shared static helpers. */
public final class MessageFormat {
    private MessageFormat() {}

    /** prefix + n, for messages that end with a number. */
    public static String withNumber(long n, String prefix) {
        return prefix + n;
    }
}
