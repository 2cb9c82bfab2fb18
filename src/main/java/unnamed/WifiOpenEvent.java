package unnamed;

/** Asks the hub to create the Wi-Fi Direct group for one network channel. */
public final class WifiOpenEvent implements QueueItem {
    public final int networkId;

    public WifiOpenEvent(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public String toString() {
        return "OpenWifi(" + networkId + ")";
    }
}
