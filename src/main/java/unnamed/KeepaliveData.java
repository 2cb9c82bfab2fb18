package unnamed;

/** A UDP keep-alive datagram to send. */
public final class KeepaliveData implements ProtocolItem {
    public final byte[] data;

    public KeepaliveData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Keepalive(" + data.length + " 字节)";
    }
}
