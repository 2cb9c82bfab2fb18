package unnamed;

/** A pairing log line. */
public final class AuthEvent extends PeerEvent {
    public final String message;

    public AuthEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
