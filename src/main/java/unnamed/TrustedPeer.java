/*
 * Holds one paired phone's trust entry and copies the id and key arrays on construction, so later
 * changes to the caller's arrays do not reach it. matches finds the entry for a given service and
 * peer id.
 */
package unnamed;

import java.util.Arrays;

/** A paired phone in the trust store: service, the phone's auth id and its Ed25519 public key. */
public final class TrustedPeer {
    public final AuthKey serviceKey;
    public final byte[] peerId;
    public final byte[] publicKey;
    public final int kind;
    public final int flags;

    public TrustedPeer(AuthKey serviceKey, byte[] peerId, byte[] publicKey, int kind, int flags) {
        // Any key length other than 32 bytes throws before a field is set.
        if (publicKey.length != 32) {
            throw new IllegalArgumentException("公钥必须是 32 字节");
        }
        this.serviceKey = serviceKey;
        this.peerId = Arrays.copyOf(peerId, peerId.length);
        this.publicKey = Arrays.copyOf(publicKey, publicKey.length);
        this.kind = kind;
        this.flags = flags;
    }

    public boolean matches(AuthKey key, byte[] id) {
        return serviceKey.equals(key) && Arrays.equals(peerId, id);
    }

    @Override
    public String toString() {
        return "TrustedPeer(" + peerId.length + " 字节编号)";
    }
}
