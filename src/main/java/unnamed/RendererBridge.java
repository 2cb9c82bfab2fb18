package unnamed;

/**
 * What a glasses session tells the spatial controller: the display profile the glasses were set
 * to (the output then asks the display for that mode), and messages through listener.
 */
public final class RendererBridge {
    public final UltrawideController listener;

    public RendererBridge(UltrawideController listener) {
        this.listener = listener;
    }

    public final void applyProfile(GlassesDisplayProfile profile) {
        listener.observeConfig = profile;
        listener.tryAttachOutput();
    }
}
