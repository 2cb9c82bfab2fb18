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
}
