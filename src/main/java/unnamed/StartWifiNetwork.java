/*
 * A command that carries one network id, which its toString shows.
 */
package unnamed;

public final class StartWifiNetwork extends Command {
    @Override
    public final String toString() {
        return StringFormat.format(networkId, "StartWifiNetwork(", ")");
    }

    public final int networkId;

    public StartWifiNetwork(int networkId) {
        this.networkId = networkId;
    }
}
