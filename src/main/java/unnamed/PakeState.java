package unnamed;

import java.security.SecureRandom;

/** One PAKE run: the shared secret, own challenge, salt and ephemeral key, and the derived keys. */
public final class PakeState {
    public final byte[] secret;
    public final byte[] localAuthId;
    public final SecureRandom random;
    /** primary is the current StateCode, secondary the one before. */
    public final CryptoContext stateMachine;
    public byte[] salt;
    public byte[] randomBytes;
    public byte[] peerChallenge;
    public byte[] ephemeralKey;
    public byte[] encKey;
    public byte[] macKey;
    public byte[] kcfKey;

    public PakeState(byte[] secret, byte[] localAuthId, SecureRandom random) {
        this.secret = secret;
        this.localAuthId = localAuthId;
        this.random = random;
        this.stateMachine = new CryptoContext(30, (Object) StateCode.INIT, (Object) StateCode.INIT);
    }
}
