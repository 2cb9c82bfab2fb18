package unnamed;

/** A control-protocol event the receiver session only logs. */
public final class NearbyLog extends NearbyItem {
    public final String text;

    public NearbyLog(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
