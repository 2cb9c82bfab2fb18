/*
 * A checked receiver exception whose cause lives in its own field; getCause returns that field,
 * which stays null with the message-only constructor.
 */
package unnamed;

/**
 * 当接收端发生错误时抛出的异常
 */
public class ReceiverException extends Exception {
    public Exception cause;

    public ReceiverException(String message) {
        super(message);
    }

    public ReceiverException(String message, Exception cause) {
        super(message);
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
