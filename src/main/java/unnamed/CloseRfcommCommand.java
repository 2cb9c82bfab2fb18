package unnamed;

/** Closes an RFCOMM listener or link of the hub. */
public final class CloseRfcommCommand extends CloseCommand implements QueueItem {
    public final int connectionId;

    public CloseRfcommCommand(int connectionId) {
        super(connectionId);
        this.connectionId = connectionId;
    }

    @Override
    public String toString() {
        return "CloseRfcomm(" + connectionId + ")";
    }
}
