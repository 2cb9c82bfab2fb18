/*
 * Wraps a control-protocol status of any type; toString shows it as Status(...) for logs.
 */
package unnamed;

/** Control-protocol status for the player. */
public final class NearbyStatus extends NearbyItem {
    public final Object status;

    public NearbyStatus(Object status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "Status(" + status + ")";
    }
}
