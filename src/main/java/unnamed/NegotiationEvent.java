package unnamed;

/** The phone asks for a data channel; flags is its message id, capability what its Wi-Fi can do. */
public final class NegotiationEvent {
    public final int flags;
    public final WifiCapability capability;

    public NegotiationEvent(int flags, WifiCapability capability) {
        this.flags = flags;
        this.capability = capability;
    }

    @Override
    public String toString() {
        return "NegotiationRequest(" + flags + ", " + capability + ")";
    }
}
