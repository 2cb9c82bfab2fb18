package unnamed;

import java.security.SecureRandom;

/** One STS run: both auth ids, the local identity, X25519 keys, challenges and derived keys. */
public final class StsState {
    public final byte[] localAuthId;
    public final byte[] peerAuthId;
    public final LocalIdentity identity;
    public final SecureRandom random;
    /** Returns the stored public key of the phone (or null). */
    public final StsCallback callback;
    /** primary is the current StateCode, secondary the one before. */
    public final CryptoContext stateMachine;
    public byte[] privateKey;
    public byte[] publicKey;
    public byte[] peerPublicKey;
    public byte[] salt;
    public byte[] nonce;
    public byte[] peerChallenge;
    public byte[] authKey;
    public byte[] returnKey;
    /** The last reply, sent again for a repeated request. */
    public String sentMessage;
    public String returnBytes;

    public StsState(byte[] localAuthId, byte[] peerAuthId, LocalIdentity identity, SecureRandom random, StsCallback callback) {
        this.localAuthId = localAuthId;
        this.peerAuthId = peerAuthId;
        this.identity = identity;
        this.random = random;
        this.callback = callback;
        this.stateMachine = new CryptoContext(30, (Object) StateCode.INIT, (Object) StateCode.INIT);
    }
}
