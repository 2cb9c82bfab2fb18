package unnamed;

/** The phone reported its Wi-Fi MAC. */
public final class MacAddressEvent {
    public final String mac;

    public MacAddressEvent(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "Mac(" + mac + ")";
    }
}
