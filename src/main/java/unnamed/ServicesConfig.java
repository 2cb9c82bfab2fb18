package unnamed;

/** The constraints crypto services run under; the default set allows every algorithm and key. */
public final class ServicesConfig {
    public static final ServicesConfig ALLOW_ALL = new ServicesConfig();

    private ServicesConfig() {}
}
