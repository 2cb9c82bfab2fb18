package unnamed;

/** An auth message with a missing or malformed field. */
public final class MessageFormatException extends RuntimeException {
    public MessageFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
