/*
 * Event recording the pairing mode and session id of an answered handshake; its text form shows
 * only the mode.
 */
package unnamed;

public final class HandshakeAnswered extends PeerEvent {
    public final PairingMode mode;
    public final String sessionId;

    public HandshakeAnswered(String name, PairingMode pairingMode, String sessionId) {
        this.mode = pairingMode;
        this.sessionId = sessionId;
    }

    @Override
    public final String toString() {
        PairingMode pairingMode = this.mode;
        StringBuilder sb = new StringBuilder("HandshakeAnswered(mode=");
        sb.append(pairingMode);
        sb.append(")");
        return sb.toString();
    }
}
