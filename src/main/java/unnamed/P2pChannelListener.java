package unnamed;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/** The framework dropped the Wi-Fi Direct channel; advertising stops until the next session. */
public final class P2pChannelListener implements WifiP2pManager.ChannelListener {
    @Override
    public void onChannelDisconnected() {
        Log.w("MiracastReceiver", "P2P channel disconnected");
    }
}
