package unnamed;

/** A device-session request of a kind this car does not serve. */
public final class ReservedRequest implements ProtocolItem {
    public final int code;

    public ReservedRequest(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ReservedRequest(" + code + ")";
    }
}
