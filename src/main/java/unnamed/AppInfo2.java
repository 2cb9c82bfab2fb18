package unnamed;

/** One app a game-stream host offers. */
public final class AppInfo2 {
    public final String name;
    public final int id;

    public AppInfo2(String name, int id) {
        this.name = name;
        this.id = id;
    }
}
