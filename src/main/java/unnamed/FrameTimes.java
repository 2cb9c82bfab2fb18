package unnamed;

/** Decoded frames waiting for their render pass: output indices (in the decoder) and due times. */
public final class FrameTimes {
    public final long[] times = new long[16];
    public int count;
    public long startTime = Long.MIN_VALUE;
    public long endTime = Long.MIN_VALUE;
    public boolean started;
}
