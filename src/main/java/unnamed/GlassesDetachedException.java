package unnamed;

/** The glasses were unplugged before a session could be opened on them. */
public final class GlassesDetachedException extends IllegalStateException {
    public GlassesDetachedException() {
        super("Glasses detached");
    }
}
