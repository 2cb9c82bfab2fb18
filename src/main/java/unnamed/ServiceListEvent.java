package unnamed;

import java.util.List;

/** The phone asked for services (command 104): its type mask and the ids announced in reply. */
public final class ServiceListEvent extends ControlPayload {
    public final long mask;
    public final List<String> serviceIds;

    public ServiceListEvent(long mask, List<String> serviceIds) {
        this.mask = mask;
        this.serviceIds = serviceIds;
    }

    @Override
    public String toString() {
        return "ServiceListEvent(mask=" + mask + ", services=" + serviceIds + ")";
    }
}
