package unnamed;

/**
 * A device VSync accepted for single-buffer tracking: its device time (ns), how much of the frame
 * is left at arrival (ns), and the source that reported it.
 */
public final class AcquireToken {
    public final long vsyncTimestampNs;
    public final long remainingNs;
    public final String source;

    public AcquireToken(long vsyncTimestampNs, long remainingNs, String source) {
        this.vsyncTimestampNs = vsyncTimestampNs;
        this.remainingNs = remainingNs;
        this.source = source;
    }

    @Override
    public String toString() {
        return "AcquireToken(vsync=" + vsyncTimestampNs + ", remaining=" + remainingNs + ", source=" + source + ")";
    }
}
