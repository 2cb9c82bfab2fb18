package unnamed;

/** The phone reported its Wi-Fi MAC. */
public final class MacMessage extends Message2 {
    public final String mac;

    public MacMessage(String mac) {
        this.mac = mac;
    }

    @Override
    public String toString() {
        return "Mac(" + mac + ")";
    }
}
