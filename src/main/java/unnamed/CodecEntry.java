package unnamed;

/** What an audio route carries, by its route key and the high half of its source number. */
public final class CodecEntry {
    public final String routeKey;
    public final int high;

    public CodecEntry(String routeKey, int high) {
        this.routeKey = routeKey;
        this.high = high;
    }

    @Override
    public String toString() {
        return routeKey + "/" + high;
    }
}
