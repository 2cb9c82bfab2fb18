package unnamed;

import android.view.Choreographer;

/** Measures the display's refresh period from Choreographer frames while the decoder runs. */
public final class RefreshClock implements Choreographer.FrameCallback {
    public final VideoDecoder decoder;
    public long lastFrameNanos;
    public volatile float periodMs;

    public RefreshClock(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (lastFrameNanos != 0L && frameTimeNanos > lastFrameNanos) {
            float period = (frameTimeNanos - lastFrameNanos) / 1000000f;
            // A gap of a missed frame or more is no period; the rest are smoothed.
            if (periodMs <= 0f) {
                periodMs = period;
            } else if (period < periodMs * 1.5f) {
                periodMs = periodMs * 0.9f + period * 0.1f;
            }
        }
        lastFrameNanos = frameTimeNanos;
        if (!decoder.closed && decoder.choreographer != null) {
            decoder.choreographer.postFrameCallback(this);
        }
    }

    /** Refresh period in ms, 0 until two frames were seen. */
    public final float getValue() {
        return periodMs;
    }

    /** Refresh period in ns, 0 until measured. */
    public final long periodNanos() {
        return (long) (periodMs * 1000000.0);
    }

    /**
     * Checks the clock against a frame time: true while its vsync grid holds. A clock that saw no
     * vsync for a second was held up; it measures afresh and the frame is not paced.
     */
    public final boolean update(long nowNanos) {
        if (lastFrameNanos != 0L && nowNanos - lastFrameNanos > 1000000000L) {
            lastFrameNanos = 0L;
            periodMs = 0f;
        }
        return periodMs > 0f && lastFrameNanos != 0L;
    }
}
