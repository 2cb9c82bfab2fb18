/*
 * Ignores success, and when a WFD availability update fails it logs the reason code as a warning.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public final class WfdAvailabilityListener implements WifiP2pManager.ActionListener {

    public final void onSuccess() {
    }

    public final void onFailure(int reason) {
        Log.w("MiracastReceiver", "WFD availability update failed: " + reason);
    }
}
