package unnamed;

/** The phone ended the device session. */
public final class RemoteStop implements ProtocolItem {
    public final Object reason;

    public RemoteStop(Object reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "RemoteStop(" + reason + ")";
    }
}
