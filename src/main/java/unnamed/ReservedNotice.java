package unnamed;

/** A device-session notice of a kind this car does not serve. */
public final class ReservedNotice implements ProtocolItem {
    public final int code;

    public ReservedNotice(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ReservedNotice(" + code + ")";
    }
}
