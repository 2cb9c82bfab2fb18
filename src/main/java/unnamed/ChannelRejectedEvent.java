/*
 * Event carrying a connection id and an optional channel, which toString formats for logs.
 */
package unnamed;

public final class ChannelRejectedEvent extends ForwardedEvent {
    public final int connectionId;
    public final Integer channel;

    public ChannelRejectedEvent(int connectionId, String mac, Integer channel) {
        this.connectionId = connectionId;
        this.channel = channel;
    }

    @Override
    public final String toString() {
        Integer channel = this.channel;
        // A null channel is shown with a fixed direct-connection label instead of a channel
        // number.
        String label = channel != null ? CommonUtils.prefixNumber(channel.intValue(), "信道 ") : "直连";
        return "ConnectionInfoSent(" + this.connectionId + "，" + label + ")";
    }
}
