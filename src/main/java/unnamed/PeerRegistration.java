package unnamed;

/**
 * Registration state of one DMSDP connection: the session settings, where the speaker text comes
 * from, the phone's device ID fixed by its first device-info message, and whether this side's
 * registration reply went out.
 */
public final class PeerRegistration {
    public final Object config;
    public final Object textSource;
    public Object deviceId;
    public boolean registered;

    public PeerRegistration(Object config, Object textSource) {
        this.config = config;
        this.textSource = textSource;
    }
}
