package unnamed;

/** Data that parsed but breaks a protocol rule; the session ends with its message. */
public final class DataException extends RuntimeException {
    public DataException(String message) {
        super(message);
    }
}
