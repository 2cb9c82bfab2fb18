package unnamed;

/** An auth step failed inside the engine; pairing ends without an answer. */
public final class InnerErrorException extends RuntimeException {
    public final ProtocolErrorCode error;

    public InnerErrorException(ProtocolErrorCode error) {
        super(String.valueOf(error));
        this.error = error;
    }
}
