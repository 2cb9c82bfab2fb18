package unnamed;

/** Pairing ended without success; reason says why. */
public final class ConnectEvent extends PeerEvent {
    public final RadixChecker reason;

    public ConnectEvent(RadixChecker reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "ConnectFailed(" + reason + ")";
    }
}
