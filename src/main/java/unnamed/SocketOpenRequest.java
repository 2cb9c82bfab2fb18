package unnamed;

/**
 * A checked socket request the session must answer: the request's channel (sourceId), the
 * channel the answer names (serviceId), the requested port or service number (channelId), the
 * request flags (version), label (tag) and optional RFCOMM uuid.
 */
public final class SocketOpenRequest {
    public final int sourceId;
    public final int serviceId;
    public final int channelId;
    public final int version;
    public final byte[] tag;
    public final byte[] uuid;

    public SocketOpenRequest(int sourceId, int serviceId, int channelId, int version, byte[] tag, byte[] uuid) {
        this.sourceId = sourceId;
        this.serviceId = serviceId;
        this.channelId = channelId;
        this.version = version;
        this.tag = tag;
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "SocketOpen(" + sourceId + ", " + serviceId + ", " + channelId + ")";
    }
}
