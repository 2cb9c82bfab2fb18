package unnamed;

import android.net.wifi.WifiManager;

import io.nortevo.airplayreceiver.AirPlayReceiver;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/**
 * Runs on the player's single EXECUTOR after teardown, so it follows any queued AirPlay start:
 * closes the AirPlay receiver (nothing else does), releases the Wi-Fi and multicast locks teardown
 * detached, and for AirPlay hands the held spatial session back to the UI thread to be closed.
 */
public final class ReleaseTask implements Runnable {
    public final ReceiverPlayerActivity activity;
    public final DecoderHandle spatial;
    public final WifiManager.WifiLock wifiLock;
    public final WifiManager.MulticastLock multicastLock;
    public final int kind;

    public ReleaseTask(ReceiverPlayerActivity activity, DecoderHandle spatial, WifiManager.WifiLock wifiLock,
            WifiManager.MulticastLock multicastLock, int kind) {
        this.activity = activity;
        this.spatial = spatial;
        this.wifiLock = wifiLock;
        this.multicastLock = multicastLock;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AirPlayReceiver receiver = activity.airPlay;
        activity.airPlay = null;
        if (receiver != null) receiver.close();
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        if (multicastLock != null && multicastLock.isHeld()) multicastLock.release();
        if (spatial != null && activity.protocol == ReceiverProtocol.AIRPLAY) {
            activity.runOnUiThread(new ReceiverTask(0, activity, spatial));
        }
    }
}
