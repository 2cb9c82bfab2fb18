package unnamed;

/** The MediaTek NeuroPilot runtime for one chip variant: its blob and where it is unpacked. */
public final class NeuropilotTarget {
    public final String id;
    public final String adapterName;
    public final ModelArtifact blob;
    public final String directoryName;

    public NeuropilotTarget(String id, String adapterName, ModelArtifact blob, String directoryName) {
        this.id = id;
        this.adapterName = adapterName;
        this.blob = blob;
        this.directoryName = directoryName;
    }
}
