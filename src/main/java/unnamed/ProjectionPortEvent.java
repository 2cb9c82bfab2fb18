package unnamed;

/** The phone announced its projection (HiSight) port. */
public final class ProjectionPortEvent extends HicarEvent {
    public final int port;

    public ProjectionPortEvent(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "ProjectionPortEvent(" + port + ")";
    }
}
