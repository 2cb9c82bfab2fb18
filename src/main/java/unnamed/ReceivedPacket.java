package unnamed;

/** A datagram received on a UDP channel; the buffer goes back to pool after handling. */
public final class ReceivedPacket extends NetEvent {
    public final int channelId;
    public final byte[] data;
    public final int length;
    public final MatrixReader pool;

    public ReceivedPacket(int channelId, byte[] data, int length, MatrixReader pool) {
        this.channelId = channelId;
        this.data = data;
        this.length = length;
        this.pool = pool;
    }

    @Override
    public String toString() {
        return "Datagram(" + channelId + ", " + length + ")";
    }
}
