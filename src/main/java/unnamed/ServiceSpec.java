/*
 * Immutable description of a service: a positive type, a non-empty id, a state holder, and an
 * entries holder that starts around Defaults.EMPTY.
 */
package unnamed;

public final class ServiceSpec {
    public final int serviceType;
    public final String serviceId;
    public final StateHolder state;
    public final StateHolder entries;

    public ServiceSpec(int serviceType, StateHolder state, String serviceId) {
        StateHolder empty = new StateHolder(Defaults.EMPTY);
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.state = state;
        entries = empty;
        // Fields are assigned first. A non-positive type or empty id then logs and throws
        // NullPointerException through throw null, and a null id fails at length().
        if (serviceType <= 0) {
            Logger2.error("serviceType 必须是正整数");
            throw null;
        }
        if (serviceId.length() <= 0) {
            Logger2.error("serviceId 不能为空");
            throw null;
        }
    }
}
