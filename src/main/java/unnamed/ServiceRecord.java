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
}
