package unnamed;

/** Bytes the control protocol sends on the Bluetooth control link. */
public final class DataPacket extends Message2 {
    public final byte[] data;

    public DataPacket(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Send(" + data.length + " 字节)";
    }
}
