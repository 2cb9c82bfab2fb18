package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

/** Runs next on the creator's thread once the teardown removeGroup answers. */
public final class RemoveGroupCallback implements WifiP2pManager.ActionListener {
    public final P2pGroupCreator owner;
    public final Runnable next;
    public final int kind;

    public RemoveGroupCallback(P2pGroupCreator owner, Runnable next, int kind) {
        this.owner = owner;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public void onSuccess() {
        // The next step runs on the creator's handler thread, not on the thread that delivered the
        // callback.
        owner.handler.post(next);
    }

    @Override
    public void onFailure(int reason) {
        // The failure reason is dropped; the next step still runs.
        owner.handler.post(next);
    }
}
