/*
 * A queue item that holds bytes to write on the RFCOMM link given by connectionId. Its toString
 * shows only the byte count, not the contents.
 */
package unnamed;

/** Bytes to write on one RFCOMM link. */
public final class DataEvent implements QueueItem {
    public final int connectionId;
    public final byte[] data;

    public DataEvent(int connectionId, byte[] data) {
        this.connectionId = connectionId;
        this.data = data;
    }

    @Override
    public String toString() {
        return "WriteRfcomm(" + connectionId + ", " + data.length + " 字节)";
    }
}
