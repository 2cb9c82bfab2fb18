package unnamed;

/** Command that opens a keep-alive UDP channel from a source to a destination port. */
public final class OpenUdpCommand extends TransportCommand {
    public final int code;
    public final String source;
    public final String destination;
    public final int port;

    /**
     * Arguments run source, destination, code, port, not field order, so positional callers must
     * follow this order.
     */
    public OpenUdpCommand(String source, String destination, int code, int port) {
        this.code = code; this.source = source; this.destination = destination; this.port = port;
    }

    public String toString() {
        return "OpenUdp("+code+", KEEPALIVE, "+source+" → "+destination+":"+port+")";
    }
}
