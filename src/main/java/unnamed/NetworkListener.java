package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/**
 * Kind 1: the player's network watch. Any network appearing, going or changing its addresses
 * refreshes the status screen on the UI thread.
 */
public final class NetworkListener extends ConnectivityManager.NetworkCallback {
    public final ReceiverPlayerActivity activity;
    public final int kind;

    public NetworkListener(ReceiverPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onAvailable(Network network) {
        refresh();
    }

    @Override
    public final void onLost(Network network) {
        refresh();
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties properties) {
        refresh();
    }

    private void refresh() {
        activity.runOnUiThread(new ReceiverAction(activity, 5));
    }
}
