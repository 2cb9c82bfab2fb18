/*
 * Peer event carrying a session key, pairing mode and tag; toString shows only the key's byte
 * count, never its bytes.
 */
package unnamed;

public final class Succeeded extends PeerEvent {
    public final byte[] sessionKey;
    public final PairingMode mode;
    public final String tag;

    public Succeeded(byte[] sessionKey, String peerId, PairingMode mode, String tag) {
        this.sessionKey = sessionKey;

        this.mode = mode;
        this.tag = tag;
    }

    @Override
    public final String toString() {
        return "Succeeded(mode=" + this.mode + ", sessionKey=" + this.sessionKey.length + " 字节)";
    }
}
