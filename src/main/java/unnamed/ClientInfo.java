package unnamed;

/** The phone's device handshake: its id, whether it asks for a PIN, USB or not, its version. */
public final class ClientInfo {
    public final String deviceId;
    public final boolean hasPin;
    public final boolean usbConnection;
    public final String version;
    public final JsonObject json;
    /** The phone asks for a landscape canvas ("landscape": true in its handshake). */
    public final Boolean landscape;

    public ClientInfo(String deviceId, boolean hasPin, boolean usbConnection, String version, JsonObject json) {
        this.deviceId = deviceId;
        this.hasPin = hasPin;
        this.usbConnection = usbConnection;
        this.version = version;
        this.json = json;
        JsonValue value = BluetoothAddressStore.getField(json, "landscape");
        this.landscape = value != null ? JsonBooleans.asBoolean(value) : null;
    }

    @Override
    public String toString() {
        return "ClientInfo(has_pin=" + hasPin + ", usb=" + usbConnection + ", version=" + version + ")";
    }
}
