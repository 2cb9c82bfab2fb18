package unnamed;

/** The phone wants UDP keep-alives on port. */
public final class KeepaliveRequest implements ProtocolItem {
    public final int port;

    public KeepaliveRequest(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "KeepaliveRequest(" + port + ")";
    }
}
