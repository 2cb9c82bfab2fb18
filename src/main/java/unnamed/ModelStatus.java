/*
 * Holds readiness flags and a label for one depth backend as final public fields, set once in the
 * constructor and never computed here.
 */
package unnamed;

/** What is already on disk for one depth backend. */
public final class ModelStatus {
    public final AccelerationBackend backend;
    public final boolean primaryReady;
    public final boolean modelReady;
    public final boolean downloaded;
    public final boolean runtimeReady;
    /**
     * Stored exactly as passed, not derived from the other four flags.
     */
    public final boolean allReady;
    public final String label;

    public ModelStatus(AccelerationBackend backend, boolean primaryReady, boolean modelReady, boolean downloaded, boolean runtimeReady, boolean allReady, String label) {
        this.backend = backend;
        this.primaryReady = primaryReady;
        this.modelReady = modelReady;
        this.downloaded = downloaded;
        this.runtimeReady = runtimeReady;
        this.allReady = allReady;
        this.label = label;
    }
}
