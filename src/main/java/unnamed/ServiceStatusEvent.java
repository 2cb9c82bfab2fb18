package unnamed;

/** A service status change the phone reported (command 103): action, service type and id, JSON. */
public final class ServiceStatusEvent extends ControlPayload {
    public final int action;
    public final long serviceType;
    public final String serviceId;
    public final JsonObject service;

    public ServiceStatusEvent(int action, long serviceType, String serviceId, JsonObject service) {
        this.action = action;
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.service = service;
    }

    @Override
    public String toString() {
        return "ServiceStatusEvent(action=" + action + ", serviceType=" + serviceType + ", serviceId=" + serviceId + ")";
    }
}
