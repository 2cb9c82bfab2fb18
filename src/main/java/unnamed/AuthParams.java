package unnamed;

/**
 * What the receiver session starts from: the car address, the pairing tag and the key agreed over
 * Bluetooth. The key is taken once: the receiver session clears it here.
 */
public final class AuthParams {
    public final Object endpoint;
    public final Object sessionKey;
    public Object authKey;
    /** Auth already ran over Bluetooth (a key was handed over), so none is done again over Wi-Fi. */
    public final boolean bluetoothAuthDone;

    public AuthParams(String endpoint, String sessionKey, byte[] authKey) {
        this.endpoint = endpoint;
        this.sessionKey = sessionKey;
        this.authKey = authKey;
        this.bluetoothAuthDone = authKey != null;
    }

    @Override
    public String toString() {
        return "AuthParams(" + endpoint + ")";
    }
}
