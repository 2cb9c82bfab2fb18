package unnamed;

/** A parsed socket response TLV (the phone answering our request) with its raw TLV. */
public final class SocketResponseCommand extends Command {
    public final DepthProcessorFactory response;
    public final TlvItem tlv;

    public SocketResponseCommand(DepthProcessorFactory response, TlvItem tlv) {
        this.response = response;
        this.tlv = tlv;
    }

    @Override
    public String toString() {
        return "SocketResponse(" + tlv + ")";
    }
}
