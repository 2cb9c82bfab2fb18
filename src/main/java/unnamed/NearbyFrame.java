package unnamed;

/** Bytes the control protocol sends on the Wi-Fi control connection. */
public final class NearbyFrame extends NearbyItem {
    public final byte[] data;

    public NearbyFrame(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Send(" + data.length + " 字节)";
    }
}
