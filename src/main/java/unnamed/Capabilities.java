package unnamed;

/**
 * The rendering field of view of glasses: the tangents, where they come from, an id naming the
 * profile and, when known, the panel size it applies to.
 */
public final class Capabilities {
    public final SensorInfo fov;
    public final FovSource source;
    public final String id;
    public final Integer panelWidth;
    public final Integer panelHeight;

    public Capabilities(SensorInfo fov, FovSource source, String id, Integer panelWidth, Integer panelHeight) {
        this.fov = fov;
        this.source = source;
        this.id = id;
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
    }

    @Override
    public String toString() {
        return "Capabilities(fov=" + fov + ", source=" + source + ", id=" + id + ", panel=" + panelWidth + "x" + panelHeight + ")";
    }
}
