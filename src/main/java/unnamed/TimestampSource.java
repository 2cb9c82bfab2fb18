package unnamed;

/** Where a sample's timestamp comes from, with a label naming the clock. */
public final class TimestampSource {
    public final TimestampDomain domain;
    public final String label;

    public TimestampSource(TimestampDomain domain, String label) {
        this.domain = domain;
        this.label = label;
    }

    @Override
    public String toString() {
        return domain + "(" + label + ")";
    }
}
