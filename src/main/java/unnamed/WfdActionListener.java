package unnamed;

import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/**
 * Results of the Wi-Fi Direct calls a WifiDirectController2 makes. Kind 0: WFD info set, so it
 * listens for group changes and creates the group; 1: group created; 2: WFD info cleared on close,
 * so the channel is closed whatever the outcome.
 */
public final class WfdActionListener implements WifiP2pManager.ActionListener {
    public final WifiDirectController2 controller;
    public final int kind;

    public WfdActionListener(WifiDirectController2 controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onSuccess() {
        WifiDirectController2 c = controller;
        if (kind == 2) {
            c.closeChannel();
            return;
        }
        if (c.closed) return;
        if (kind == 1) {
            c.groupActive = true;
            c.requestGroupInfo();
            return;
        }
        if (!c.receiverRegistered) {
            PlatformApi.registerPlayerReceiver(c.receiver, c.groupReceiver,
                    new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
            c.receiverRegistered = true;
        }
        try {
            c.manager.createGroup(c.channel, new WfdActionListener(c, 1));
        } catch (SecurityException e) {
            Log.w("MiracastReceiver", "P2P group denied", e);
        }
    }

    @Override
    public void onFailure(int reason) {
        if (kind == 2) {
            controller.closeChannel();
            return;
        }
        Log.w("MiracastReceiver", (kind == 0 ? "WFD advertisement failed: " : "P2P group failed: ") + reason);
        // An existing group (BUSY) still has clients to report.
        if (kind == 1 && !controller.closed) controller.requestGroupInfo();
    }
}
