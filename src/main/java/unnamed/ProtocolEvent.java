package unnamed;

/** Pairing progress for the player: kind 0 the handshake picked mode, kind 1 pairing succeeded in mode. */
public final class ProtocolEvent extends HicarEvent {
    public final int kind;
    public final Object value;

    public ProtocolEvent(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public ProtocolEvent(PairingMode mode) {
        this(1, mode);
    }

    @Override
    public String toString() {
        return (kind == 0 ? "Handshake(" : "Paired(") + value + ")";
    }
}
