package unnamed;

/** The phone connected to the nearby control channel over Wi-Fi from address. */
public final class NearbyConnectedEvent extends HicarEvent {
    public final String address;

    public NearbyConnectedEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "NearbyConnectedEvent(" + address + ")";
    }
}
