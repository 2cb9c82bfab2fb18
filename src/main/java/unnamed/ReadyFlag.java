/*
 * Immutable message holding whether the control handshake ended ready; toString prints Ready(true)
 * or Ready(false).
 */
package unnamed;

/** The control handshake finished (ready). */
public final class ReadyFlag extends Message2 {
    public final boolean ready;

    public ReadyFlag(boolean ready) {
        this.ready = ready;
    }

    @Override
    public String toString() {
        return "Ready(" + ready + ")";
    }
}
