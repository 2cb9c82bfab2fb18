/*
 * Checked exception that keeps the given exception in its own field and returns it from getCause.
 */
package unnamed;

public final class WrappedException extends Exception {
    public final Exception cause;

    public WrappedException(String message, Exception cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }
}
