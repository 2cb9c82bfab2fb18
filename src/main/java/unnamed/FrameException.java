package unnamed;

/** A received frame or message that cannot be parsed; it ends the connection it came on. */
public final class FrameException extends java.io.IOException {
    public FrameException(String message) {
        super(message);
    }

    public FrameException(String message, Throwable cause) {
        super(message, cause);
    }
}
