package unnamed;

/** The phone told the port of a HiSight connection the car must open (video or remote control). */
public final class ConnectRequest implements HiSightItem {
    public final Channel3 target;
    public final int port;

    public ConnectRequest(Channel3 target, int port) {
        this.target = target;
        this.port = port;
    }

    @Override
    public String toString() {
        return "ConnectRequest(" + target + ", " + port + ")";
    }
}
