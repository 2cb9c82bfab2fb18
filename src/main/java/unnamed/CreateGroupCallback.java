/*
 * Passes the result of one Wi-Fi Direct createGroup call to its P2pGroupCreator. Each callback
 * posts a task to the creator's handler, so onAccepted or onRejected runs on that handler's thread
 * rather than on the framework's callback thread.
 */
package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

/** Result of one createGroup request, handled on the creator's thread. */
public final class CreateGroupCallback implements WifiP2pManager.ActionListener {
    public final P2pGroupCreator owner;
    public final int kind;

    public CreateGroupCallback(P2pGroupCreator owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onSuccess() {
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                P2pGroupCreator.onAccepted(owner);
            }
        });
    }

    @Override
    public void onFailure(final int reason) {
        owner.handler.post(new Runnable() {
            @Override
            public void run() {
                // reason is passed on unchanged as the WifiP2pManager failure code, such as ERROR,
                // P2P_UNSUPPORTED or BUSY.
                P2pGroupCreator.onRejected(owner, reason);
            }
        });
    }
}
