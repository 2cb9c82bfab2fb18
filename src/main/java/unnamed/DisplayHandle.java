package unnamed;

/**
 * The glasses display a library input drives: its display profile and the head tracker that
 * poses the virtual screen on it.
 */
public final class DisplayHandle {
    public final GlassesDisplayProfile profile;
    public final HeadTracker tracker;

    public DisplayHandle(GlassesDisplayProfile profile, HeadTracker tracker) {
        this.profile = profile;
        this.tracker = tracker;
    }
}
