package unnamed;

/** A peer message that breaks the protocol; reported as a format failure. */
public final class ProtocolException2 extends RuntimeException {
    public ProtocolException2(String message, Throwable cause) {
        super(message, cause);
    }
}
