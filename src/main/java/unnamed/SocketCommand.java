/*
 * Holds one parsed socket request as a Command; toString shows that request.
 */
package unnamed;

/** A parsed socket request TLV. */
public final class SocketCommand extends Command {
    public final SocketRequest request;

    public SocketCommand(SocketRequest request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return "SocketCommand(" + request + ")";
    }
}
