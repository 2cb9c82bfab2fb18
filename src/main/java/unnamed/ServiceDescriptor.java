package unnamed;

/** One service this receiver offers on the device session (type bit, properties, id, status). */
public final class ServiceDescriptor {
    public final int type;
    public final JsonObject properties;
    public final String id;
    /** Sent as the service's "status"; a freshly offered service is idle (0). */
    public ObjectHolder status = new JsonString("0", false);

    public ServiceDescriptor(int type, JsonObject properties, String id) {
        this.type = type;
        this.properties = properties;
        this.id = id;
    }
}
