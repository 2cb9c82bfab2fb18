package unnamed;

/** Removes the Wi-Fi Direct group opened for one network channel. */
public final class CloseWifiCommand extends CloseCommand implements QueueItem {
    public final int networkId;

    public CloseWifiCommand(int networkId) {
        super(networkId);
        this.networkId = networkId;
    }

    @Override
    public String toString() {
        return "CloseWifi(" + networkId + ")";
    }
}
