package unnamed;

/**
 * Closing helpers shared by several files.
 */
public final class ResourceCloser {
    private ResourceCloser() {
    }

    /**
     * Closes resource after a block that ended with failure (or null): a close error is added to
     * failure as suppressed, or thrown when there was none.
     */
    public static void closeFinally(AutoCloseable resource, Throwable failure) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeError) {
            if (failure == null) {
                throw closeError instanceof RuntimeException ? (RuntimeException) closeError : new RuntimeException(closeError);
            }
            failure.addSuppressed(closeError);
        }
    }

    /** Day names by Calendar.DAY_OF_WEEK - 1, for the dates in HiSight replies. */
    public static final String[] DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /** value in decimal, left-padded with zeros to width digits. */
    public static String padNumber(int value, int width) {
        StringBuilder sb = new StringBuilder(Integer.toString(value));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
