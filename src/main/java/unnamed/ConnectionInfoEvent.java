package unnamed;

/** The phone answers the data-channel offer: result byte (1 accepts) and the frequency; both null without a result. */
public final class ConnectionInfoEvent {
    public final int channelIndex;
    public final int streamType;
    public final Integer result;
    public final Integer value;

    public ConnectionInfoEvent(int channelIndex, int streamType, Integer result, Integer value) {
        this.channelIndex = channelIndex;
        this.streamType = streamType;
        this.result = result;
        this.value = value;
    }

    @Override
    public String toString() {
        return "NegotiationResult(" + result + ", " + value + ")";
    }
}
