/*
 * Control payload holding a service type; only that value is kept by the constructor and shown by
 * toString.
 */
package unnamed;

public final class PeerServiceInfo extends ControlPayload {
    public final long serviceType;

    public PeerServiceInfo(long serviceType, JsonObject payloadElement, String connectorId) {
        super();
        this.serviceType = serviceType;
    }

    @Override
    public final String toString() {
        return "PeerServiceInfo(serviceType=" + this.serviceType + ")";
    }
}
