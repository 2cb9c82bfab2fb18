package unnamed;

import java.util.Arrays;

/** Looks up the paired phone's stored public key for STS (kind 8); null when it is not paired. */
public final class StsCallback implements CastController {
    public final int kind;
    public final AuthSession session;

    public StsCallback(int kind, AuthSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public Object invoke() {
        TrustedPeer peer = session.context.lookup(session.serviceKey, session.peerAuthId);
        return peer == null ? null : Arrays.copyOf(peer.publicKey, peer.publicKey.length);
    }
}
