package unnamed;

/** Status reported by the nearby control protocol. */
public final class NearbyStatusEvent extends HicarEvent {
    public final Object status;

    public NearbyStatusEvent(Object status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "NearbyStatusEvent(" + status + ")";
    }
}
