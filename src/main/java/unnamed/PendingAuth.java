package unnamed;

/**
 * What an AuthResponse left for the AuthConfirm step. peerKey is the phone's key to store, null
 * when the phone was already trusted.
 */
public final class PendingAuth {
    public final int displayResolution;
    public final byte[] sessionKey;
    public final byte[] peerId;
    public final byte[] peerKey;

    public PendingAuth(int displayResolution, byte[] sessionKey, byte[] peerId, byte[] peerKey) {
        this.displayResolution = displayResolution;
        this.sessionKey = sessionKey;
        this.peerId = peerId;
        this.peerKey = peerKey;
    }
}
