package unnamed;

/**
 * Rokid display modes by the code the glasses report (0 and 1 on every model, 4 and 5 on Max). The
 * mode table did not come with this build, so every mode is null (not known) and no code maps to a
 * profile until it is filled in.
 */
public final class DisplayModes2 {
    public static final GlassesDisplayProfile MODE_0 = null;
    public static final GlassesDisplayProfile MODE_1 = null;
    public static final GlassesDisplayProfile MODE_4 = null;
    public static final GlassesDisplayProfile MODE_5 = null;

    private DisplayModes2() {
    }
}
