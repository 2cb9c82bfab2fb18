package unnamed;

/**
 * A verified AuthConfirm: the phone's address, the selected casting mode and the session key.
 */
public final class AuthConfirmEvent {
    public final String ip;
    public final int resolution;
    public final byte[] key;

    public AuthConfirmEvent(String ip, int resolution, byte[] key) {
        this.ip = ip;
        this.resolution = resolution;
        this.key = key;
    }
}
