package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.Closeable;

/**
 * The glasses' own Android network (a USB Ethernet link): while held, the process is bound to it
 * so the One runtime's sockets go to the glasses. close unbinds.
 */
public final class SystemNetwork implements Closeable {
    public final ConnectivityManager connectivity;
    public final Network network;

    public SystemNetwork(ConnectivityManager connectivity) {
        this.connectivity = connectivity;
        this.network = glassesNetwork(connectivity);
        if (network != null) {
            connectivity.bindProcessToNetwork(network);
        }
    }

    /** The first Ethernet network, which is how the glasses' USB link shows up; null if none. */
    public static Network glassesNetwork(ConnectivityManager connectivity) {
        for (Network candidate : connectivity.getAllNetworks()) {
            NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(candidate);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public void close() {
        if (network != null) {
            SystemServices.unbindProcessFromNetwork(connectivity);
        }
    }
}
