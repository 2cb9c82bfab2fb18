package unnamed;

/**
 * The no-data watch of PCM speaker audio (enabled only for PCM): startTime is set by the first
 * request, count counts session triggers, active is set once audio arrives. Each problem is
 * reported once.
 */
public final class PlaybackPolicy {
    public final boolean enabled;
    public long startTime = -1L;
    public int count;
    public boolean active;
    public boolean unplayableReported;
    public boolean mismatchReported;

    public PlaybackPolicy(boolean enabled) {
        this.enabled = enabled;
    }

    /** One delivered packet: the problem to report now, or null. */
    public final PcmPlaybackState evaluate(AudioCodec codec, boolean signal) {
        if (!enabled) {
            return null;
        }
        active = true;
        if (codec != AudioCodec.PCM && !mismatchReported) {
            mismatchReported = true;
            return PcmPlaybackState.NOT_PCM;
        }
        if (codec == AudioCodec.PCM && !signal && !unplayableReported) {
            unplayableReported = true;
            return PcmPlaybackState.UNPLAYABLE;
        }
        return null;
    }
}
