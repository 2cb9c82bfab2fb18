package unnamed;

import android.os.SystemClock;

/**
 * Counters of the HiCar video pipeline. The stall check reads submittedFrames and the last output
 * time; snapshot turns the counts since the previous snapshot into rates for the log.
 */
public final class DecoderStats {
    /** Frames queued into the current codec since it started. */
    public int submittedFrames;
    public int inputFrames;
    public int decodedFrames;
    public int droppedFrames;
    public long droppedTotal;
    public int replayedFrames;
    public long latencySumUs;
    public long latencyMaxUs;
    public int latencyCount;
    public long lastOutputTime = SystemClock.elapsedRealtime();
    public long lastSnapshotTime = SystemClock.elapsedRealtime();
    public int renderedFrames;
    public int sameRefresh;
    public int replaced;
    public int misaligned;
    public int pacedFrames;
    public long pacedNanos;

    public final synchronized void onInput() {
        inputFrames++;
        submittedFrames++;
    }

    public final synchronized void onRendered() {
        renderedFrames++;
    }

    public final synchronized void onDropped() {
        droppedFrames++;
        droppedTotal++;
    }

    /** A paced frame: on the same refresh as the one before, replacing a queued one, or unpaced (no vsync grid). */
    public final synchronized void onFrame(boolean sameRefresh, boolean replaced, boolean misaligned) {
        if (sameRefresh) {
            this.sameRefresh++;
        }
        if (replaced) {
            this.replaced++;
        }
        if (misaligned) {
            this.misaligned++;
        }
    }

    /** Frames the paced path showed since its timeline started, over that time. */
    public final synchronized void onStats(int frames, long elapsedNanos) {
        pacedFrames = frames;
        pacedNanos = elapsedNanos;
    }

    /** A new codec starts: it is judged on its own output from now on. */
    public final synchronized void onCodecStarted() {
        submittedFrames = 0;
        lastOutputTime = SystemClock.elapsedRealtime();
    }

    public final synchronized void onReplayFrame() {
        replayedFrames++;
        lastOutputTime = SystemClock.elapsedRealtime();
    }

    /** One decoded picture, latencyUs after it arrived. */
    public final synchronized void recordLatency(long latencyUs) {
        decodedFrames++;
        lastOutputTime = SystemClock.elapsedRealtime();
        latencySumUs += latencyUs;
        latencyMaxUs = Math.max(latencyMaxUs, latencyUs);
        latencyCount++;
    }

    public final synchronized long getLastOutputTime() {
        return lastOutputTime;
    }

    /** Rates per second since the last snapshot; the counters of the interval start again. */
    public final synchronized PipelineStats snapshot(long now, int width, int height, String codecName, boolean needConfig,
            int queued, boolean pacing, float refreshMs) {
        float seconds = Math.max(1L, now - lastSnapshotTime) / 1000f;
        float latencyAvg = latencyCount > 0 ? latencySumUs / 1000f / latencyCount : -1f;
        float latencyMax = latencyCount > 0 ? latencyMaxUs / 1000f : -1f;
        PipelineStats stats = new PipelineStats(inputFrames / seconds, decodedFrames / seconds,
                renderedFrames / seconds, droppedFrames, latencyAvg, latencyMax, queued, droppedTotal,
                width, height, codecName, needConfig, replayedFrames, queued, pacing, refreshMs, sameRefresh, 0, replaced, misaligned,
                -1f, -1f, -1f, -1f, -1f, -1f, -1f);
        lastSnapshotTime = now;
        renderedFrames = 0;
        inputFrames = 0;
        decodedFrames = 0;
        droppedFrames = 0;
        replayedFrames = 0;
        sameRefresh = 0;
        replaced = 0;
        misaligned = 0;
        latencySumUs = 0;
        latencyMaxUs = 0;
        latencyCount = 0;
        return stats;
    }
}
