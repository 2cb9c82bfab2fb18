/*
 * Carries whether a closed connection left a message incomplete and whether the remote side closed
 * it; toString reports only the first flag.
 */
package unnamed;

public final class ConnectionClosedException extends RadixChecker {

    public final boolean incompleteMessage;
    public final boolean byRemote;

    public ConnectionClosedException(boolean incompleteMessage, boolean byRemote) {
        this.incompleteMessage = incompleteMessage;
        this.byRemote = byRemote;
    }

    @Override
    public final String toString() {
        boolean isIncompleteMessage = this.incompleteMessage;
        return "ConnectionClosed(incompleteMessage=" + isIncompleteMessage + ")";
    }
}
