package unnamed;

/**
 * A head orientation the glasses computed themselves: device time (ns), host receive time (ns),
 * the source format, the raw report and the unit quaternion (w, x, y, z).
 */
public final class QuaternionReport {
    public final long timestampNs;
    public final long hostTimestampNs;
    public final String format;
    public final byte[] raw;
    public final float[] orientationWxyz;

    public QuaternionReport(long timestampNs, long hostTimestampNs, String format, byte[] raw, float[] orientationWxyz) {
        this.timestampNs = timestampNs;
        this.hostTimestampNs = hostTimestampNs;
        this.format = format;
        this.raw = raw;
        this.orientationWxyz = orientationWxyz;
    }

    @Override
    public String toString() {
        return "QuaternionReport(timestampNs=" + timestampNs + ", format=" + format + ", orientationWxyz="
                + java.util.Arrays.toString(orientationWxyz) + ")";
    }
}
