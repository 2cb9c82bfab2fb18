package unnamed;

/** The phone asks for a data channel of dataChannelType (3 is Wi-Fi) with its Wi-Fi capability. */
public final class NegotiationRequest extends Message2 {
    public final NegotiationHeader header;
    public final WifiCapability clientInfo;
    public final int dataChannelType;

    public NegotiationRequest(NegotiationHeader header, WifiCapability clientInfo, int dataChannelType) {
        this.header = header;
        this.clientInfo = clientInfo;
        this.dataChannelType = dataChannelType;
    }

    @Override
    public String toString() {
        return "NegotiationRequest(" + header + ", " + dataChannelType + ", " + clientInfo + ")";
    }
}
