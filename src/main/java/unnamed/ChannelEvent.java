/*
 * Carries a frequency in MHz and a kind code as an immutable forwarded event; toString names kind
 * 0 as a negotiated data channel and any other kind as a ready Wi-Fi network.
 */
package unnamed;

public final class ChannelEvent extends ForwardedEvent {

    public final int kind;

    public final int frequencyMhz;

    /**
     * Mind the argument order: the first int is the frequency and the second is the kind.
     */
    public ChannelEvent(int i, int i2) {
        super();
        this.kind = i2;
        this.frequencyMhz = i;
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 0:
                return StringFormat.format(this.frequencyMhz, "DataChannelNegotiated(", " MHz)");
            default:
                return StringFormat.format(this.frequencyMhz, "WifiNetworkReady(", " MHz)");
        }
    }
}
