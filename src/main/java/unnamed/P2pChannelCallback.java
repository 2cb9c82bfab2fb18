/*
 * Reacts to loss of the Wi-Fi Direct channel: it drops the owner's manager and channel, then
 * reports a lost group when the group was READY, or else a failed attempt.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

/** Ends the group attempt when the system's Wi-Fi Direct service goes away. */
public final class P2pChannelCallback implements WifiP2pManager.ChannelListener {
    public final P2pGroupCreator owner;

    public P2pChannelCallback(P2pGroupCreator owner) {
        this.owner = owner;
    }

    @Override
    public void onChannelDisconnected() {
        // Posted so the owner's fields change on its handler's thread.
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                owner.p2pManager = null;
                owner.channel = null;
                if (owner.state == GroupState.READY) {
                    owner.onGroupLost("WiFi 直连服务断开了");
                } else {
                    owner.fail("WiFi 直连服务断开了");
                }
            }
        });
    }
}
