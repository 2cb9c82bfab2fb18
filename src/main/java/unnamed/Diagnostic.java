/*
 * Event pairing a connection kind with a message; a null message throws NullPointerException,
 * while kind may be null.
 */
package unnamed;

public final class Diagnostic extends HicarEvent {
    public final ConnectionKind kind;
    public final String message;

    public Diagnostic(ConnectionKind kind, String message) {
        message.getClass();
        this.kind = kind;
        this.message = message;
    }

    @Override
    public final String toString() {
        return "Diagnostic(" + this.kind + ": " + this.message + ")";
    }
}
