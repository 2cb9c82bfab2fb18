package unnamed;

/**
 * One pairing engine's settings: auth agent settings, this car's auth id (serverName), the auth
 * envelope version, a fixed PIN (null: the engine draws one) and whether the link is USB.
 */
public final class PairingConfig {
    public final Object authConfig;
    public final Object serverName;
    public final Object version;
    public final Object fixedPin;
    public final boolean usbEnabled;

    public PairingConfig(AuthConfig2 authConfig, String serverName, String version, String fixedPin, boolean usbEnabled) {
        this.authConfig = authConfig;
        this.serverName = serverName;
        this.version = version;
        this.fixedPin = fixedPin;
        this.usbEnabled = usbEnabled;
    }
}
