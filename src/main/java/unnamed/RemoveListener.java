package unnamed;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * Result of a Wi-Fi Direct group call. Kind 0 reports a CarLink createGroup to its controller;
 * any other kind runs the CastController whether the call succeeded or not.
 */
public final class RemoveListener implements WifiP2pManager.ActionListener {
    public final int kind;
    public final Object target;

    public RemoveListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSuccess() {
        if (kind == 0) ((WifiDirectController) target).onGroupCreated();
        else ((CastController) target).invoke();
    }

    @Override
    public void onFailure(int reason) {
        if (kind == 0) {
            WifiDirectController controller = (WifiDirectController) target;
            if (!controller.closed) controller.messageDispatcher.handle("Could not create Wi-Fi Direct group (" + reason + ")");
        } else {
            ((CastController) target).invoke();
        }
    }
}
