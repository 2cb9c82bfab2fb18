package unnamed;

/** A feature flag that ReceiverCallback (kind 3) clears once a descriptor element is checked. */
public final class FeatureSupport {
    public boolean active;
}
