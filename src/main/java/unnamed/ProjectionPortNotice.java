package unnamed;

/** The phone announced its projection (HiSight) port. */
public final class ProjectionPortNotice implements ProtocolItem {
    public final int port;

    public ProjectionPortNotice(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "ProjectionPort(" + port + ")";
    }
}
