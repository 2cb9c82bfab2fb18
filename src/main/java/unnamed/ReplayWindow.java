package unnamed;

/**
 * Timestamps of the frames fed again after a flush (from the key frame on): outputs inside the
 * window rebuild the picture and only the last one is shown. startUs -1 means no replay.
 */
public final class ReplayWindow {
    public long startUs = -1L;
    public long endUs = -1L;
    public long lastUs = -1L;
}
