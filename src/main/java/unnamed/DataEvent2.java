package unnamed;

/** The main listener is bound: port is announced to the phone. */
public final class DataEvent2 extends Event {
    public final int port;

    public DataEvent2(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "DataEvent2(" + port + ")";
    }
}
