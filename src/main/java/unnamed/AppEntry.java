package unnamed;

/** A row of the app list: the app and its id. */
public final class AppEntry {
    public final AppInfo2 app;
    public final int appId;

    public AppEntry(AppInfo2 app) {
        this.app = app;
        this.appId = app.id;
    }
}
