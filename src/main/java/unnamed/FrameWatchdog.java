package unnamed;

/** The newest replay frame held back (pendingIndex, -1 for none) and who releases it. */
public final class FrameWatchdog {
    public final OutputReleaser releaser;
    public int pendingIndex = -1;

    public FrameWatchdog(OutputReleaser releaser) {
        this.releaser = releaser;
    }
}
