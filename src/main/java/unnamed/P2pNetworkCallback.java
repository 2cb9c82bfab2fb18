package unnamed;

import android.net.ConnectivityManager;

/** Holds a cellular network request while the group is up; it needs no callbacks of its own. */
public class P2pNetworkCallback extends ConnectivityManager.NetworkCallback {
}
