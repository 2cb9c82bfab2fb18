package unnamed;

/**
 * A downloadable file pinned by its SHA-256 (key, also its stored name) and byte size.
 */
public final class ModelArtifact {
    public final String key;
    public final long size;
    public final String description;

    public ModelArtifact(String key, long size, String description) {
        this.key = key;
        this.size = size;
        this.description = description;
    }

    /**
     * An artifact the first commit does not pin: its "sha256:size" comes from the system property
     * arctrl.depth.<name>. Unset, it has no key and size -1, and ensureDownloaded refuses it.
     */
    public static ModelArtifact fromSetting(String name, String description) {
        String value = System.getProperty("arctrl.depth." + name, "");
        int colon = value.indexOf(':');
        if (colon <= 0) {
            return new ModelArtifact("unset-" + name, -1L, description);
        }
        return new ModelArtifact(value.substring(0, colon).trim().toLowerCase(java.util.Locale.ROOT), Long.parseLong(value.substring(colon + 1).trim()), description);
    }

    public final String description() {
        return description;
    }
}
