package unnamed;

/**
 * One parsed service message: its type number, its JSON body and the connector id it names.
 */
public final class ServiceRecord {
    public final long timestamp;
    public final Object json;
    public final Object name;

    public ServiceRecord(long timestamp, Object json, Object name) {
        this.timestamp = timestamp;
        this.json = json;
        this.name = name;
    }

    /** A service JSON as this receiver sends it in 102: serviceType is the type number, serviceId the id. */
    public static ServiceRecord parse(byte[] value) {
        JsonObject json = NetworkHelper.parseJsonObject("服务信息", value);
        long type = JsonNumbers.toLong((JsonValue) json.get("serviceType"));
        return new ServiceRecord(type, json, NetworkHelper.requireJsonString(json, "serviceId"));
    }
}
