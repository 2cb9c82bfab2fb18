package unnamed;

/**
 * Who asked for a Wi-Fi link: for the group creator, the hub (target) and the network channel id
 * (id, requestId); for a parsed negotiation request, its flags and the phone's Wi-Fi capability.
 */
public class ChannelNegotiation {
    public final Object target;
    public final int id;
    public final int requestId;
    public final int flags;
    public final WifiCapability capability;
    public final int kind;

    public ChannelNegotiation(Object target, int id, int kind) {
        this.target = target;
        this.id = id;
        this.requestId = id;
        this.flags = 0;
        this.capability = null;
        this.kind = kind;
    }

    public ChannelNegotiation(int flags, WifiCapability capability, int kind) {
        this.target = null;
        this.id = 0;
        this.requestId = 0;
        this.flags = flags;
        this.capability = capability;
        this.kind = kind;
    }
}
