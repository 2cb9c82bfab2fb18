package unnamed;

/** A received frame or message that cannot be parsed; it ends the connection it came on. */
public final class FrameException extends Exception {
    public FrameException(String message) {
        super(message);
    }

    public FrameException(String message, Throwable cause) {
        super(message, cause);
    }
}
