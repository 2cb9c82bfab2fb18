package unnamed;

/** Marks which capture path produced a SensorSample (4 = VITURE Carina diagnostic capture). */
public final class SampleTag {
    public final int source;

    public SampleTag(int source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "SampleTag(" + source + ")";
    }
}
