package unnamed;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

/** Hands the current Wi-Fi Direct group to the controller, which reports new peers. */
public final class P2pGroupInfoListener implements WifiP2pManager.GroupInfoListener {
    public final WifiDirectController2 controller;
    public final int kind;

    public P2pGroupInfoListener(WifiDirectController2 controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup group) {
        controller.syncPeers(group);
    }
}
