/*
 * Payload carrying two boolean flags, enabled and active, fixed at construction.
 */
package unnamed;

public final class PairFlags extends Payload {
    public final boolean enabled;
    public final boolean active;

    public PairFlags(boolean enabled, boolean active) {
        this.enabled = enabled;
        this.active = active;
    }
}
