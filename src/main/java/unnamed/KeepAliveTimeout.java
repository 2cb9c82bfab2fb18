/*
 * Control message that names the socket protocol whose keep-alive timed out; its text form shows
 * that protocol.
 */
package unnamed;

public final class KeepAliveTimeout extends ControlPayload {
    public final SocketProtocol protocol;

    public KeepAliveTimeout(SocketProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public final String toString() {
        return "KeepAliveTimeout(" + this.protocol + ")";
    }
}
