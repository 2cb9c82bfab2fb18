package unnamed;

/**
 * Builds the protocol engines of one receiver session over Wi-Fi: the device-session engine, and
 * the auth engine for an auth connection the phone opens there (same pairing code and trust store
 * as over Bluetooth).
 */
public final class SessionFactory {
    public final ReceiverConfig config;
    /** The wireless session's engine factory (CryptoContext built from the ChannelConfig). */
    public final CryptoContext factory;
    public final String pairingCode;

    public SessionFactory(ReceiverConfig config, CryptoContext factory, String pairingCode) {
        this.config = config;
        this.factory = factory;
        this.pairingCode = pairingCode;
    }

    public DelegatingCipher createAuthSession() {
        return factory.createSession(pairingCode);
    }

    /**
     * The device (DMSDP) session engine for the phone at remoteIp, keyed with the authenticated
     * session key; phone audio goes to the player's SpeakerSink, which the engine factory carries.
     */
    public MultiWrapper createDmsdpSession(String remoteIp, String sessionKey, byte[] key) {
        return new SessionHolder(config, (SpeakerSink) factory.secondary).createRequest(remoteIp, sessionKey, key);
    }
}
