package unnamed;

/** An auth step failed with a protocol code the pairing engine reports to the phone. */
public final class ProtocolErrorException extends RuntimeException {
    public final ProtocolErrorCode error;

    public ProtocolErrorException(ProtocolErrorCode error) {
        super(String.valueOf(error));
        this.error = error;
    }
}
