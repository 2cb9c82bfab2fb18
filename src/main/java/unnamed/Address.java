package unnamed;

/** A game-stream host's address and HTTP port; the port changes when the host reports another. */
public final class Address {
    public final String address;
    public int port;

    public Address(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        return address + ":" + port;
    }
}
