package unnamed;

/**
 * One depth backend candidate; variant names the MediaTek runtime (mt6991, mt6993), null elsewhere.
 */
public final class BackendSpec {
    public final AccelerationBackend backend;
    public final String variant;

    public BackendSpec(AccelerationBackend backend, String variant) {
        this.backend = backend;
        this.variant = variant;
    }

    public BackendSpec(AccelerationBackend backend) {
        this(backend, null);
    }

    public final String displayName() {
        return variant == null ? backend.label : backend.label + " " + variant;
    }

    public final String describe() {
        return displayName();
    }

    @Override
    public final String toString() {
        return displayName();
    }
}
