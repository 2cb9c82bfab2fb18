package unnamed;

/** A service notice from the device session. */
public final class ServiceEvent extends HicarEvent {
    public final Object payload;

    public ServiceEvent(Object payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "ServiceEvent(" + payload + ")";
    }
}
