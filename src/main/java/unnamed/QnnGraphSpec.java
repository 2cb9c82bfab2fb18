package unnamed;

/** The QNN graph built for one device family. */
public final class QnnGraphSpec {
    public final String graphName;

    public QnnGraphSpec(String graphName) {
        this.graphName = graphName;
    }
}
