package unnamed;

/** A service notice from the phone for the player. */
public final class ServiceNotice implements ProtocolItem {
    public final Object payload;

    public ServiceNotice(Object payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "ServiceNotice(" + payload + ")";
    }
}
