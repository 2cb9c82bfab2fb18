package unnamed;

/** Thrown when a startup component cannot be found or built. */
public final class StartupException extends RuntimeException {
    public StartupException(Throwable cause) {
        super(cause);
    }
}
