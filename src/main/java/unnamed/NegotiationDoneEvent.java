package unnamed;

/** The phone confirmed the Wi-Fi data channel on frequency MHz. */
public final class NegotiationDoneEvent extends ForwardedEvent {
    public final int frequency;
    public final int kind;

    public NegotiationDoneEvent(int frequency, int kind) {
        this.frequency = frequency;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "DataChannelNegotiated(" + frequency + " MHz)";
    }
}
