package unnamed;

/** The device's own description (command 101): its type, the JSON fields it sent and its id. */
public final class DeviceInfoEvent extends ControlPayload {
    public final long deviceType;
    public final JsonObject fields;
    public final String deviceId;

    public DeviceInfoEvent(long deviceType, JsonObject fields, String deviceId) {
        this.deviceType = deviceType;
        this.fields = fields;
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "DeviceInfoEvent(deviceType=" + deviceType + ", deviceId=" + deviceId + ")";
    }
}
