package unnamed;

/** The control handshake is done: the agreed protocol version and whether frames are encrypted. */
public final class SessionReadyEvent {
    public final Long protocolVersion;
    public final boolean encrypted;

    public SessionReadyEvent(Long protocolVersion, boolean encrypted) {
        this.protocolVersion = protocolVersion;
        this.encrypted = encrypted;
    }

    @Override
    public String toString() {
        return "ControlReady(v" + protocolVersion + ", 加密=" + encrypted + ")";
    }
}
