package unnamed;

/** Decoded frames waiting for their render pass: output indices (in the decoder) and due times. */
public final class FrameTimes {
    public final long[] times = new long[16];
    public int count;
    public long startTime = Long.MIN_VALUE;
    public long endTime = Long.MIN_VALUE;
    public boolean started;
    /** Paced path (DispatchTask2 13): per slot the vsync it is shown at, its arrival and its aligned time. */
    public final long[] presentTimes = new long[times.length];
    public final long[] arrivalTimes = new long[times.length];
    public final long[] frameTimes = new long[times.length];
    /** True when the last frame fell within half a period of the one before it. */
    public boolean steady;
    public long scheduledTime = Long.MIN_VALUE;
    public long lastFrameTime = Long.MIN_VALUE;
    public int frameCount;
    public int countAtReset;
    public long elapsedNanos;

    /** A frame shown at once: it is the latest scheduled one and counts toward the rate since the timeline started. */
    public void recordImmediate(long now, long presentTime, long frameTime) {
        scheduledTime = presentTime;
        lastFrameTime = frameTime;
        if (!started) {
            started = true;
            startTime = now;
            countAtReset = frameCount;
        }
        frameCount++;
        endTime = now;
        elapsedNanos = now - startTime;
    }
}
