package unnamed;

/** Why the car refuses a data-channel negotiation; code goes where an accept writes 1. */
public enum RejectReason {
    BUSY(2),
    NO_CHANNEL(0xff);

    public final int code;

    RejectReason(int code) {
        this.code = code;
    }
}
