package unnamed;

/** A signer failure raised where the calling interface allows no checked exception. */
public final class OperatorException extends RuntimeException {
    public OperatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
