/*
 * Starts an AirPlay receiver for one playback session of a ReceiverPlayerActivity. It uses a
 * pairing file in the app's files directory, the app label as the name, and the display size,
 * surface and frame rate. The generation captured at creation is compared with the activity's
 * sessionGeneration before and after construction, so a stale task either does nothing or closes
 * what it built. Failures are reported on the UI thread.
 */
package unnamed;

import android.graphics.Point;
import android.util.Log;
import android.view.Surface;

import com.qiyi.video.cn.R;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import io.nortevo.airplayreceiver.AirPlayReceiver;

import java.io.File;

public final class AirPlayStartTask implements Runnable {
    /**
     * Session token this task belongs to; it must still equal the activity's sessionGeneration for
     * the new receiver to be kept.
     */
    public final int generation;
    public final String deviceId;
    public final Point displaySize;
    public final Surface surface;
    public final float frameRate;
    public final ReceiverPlayerActivity activity;

    public AirPlayStartTask(ReceiverPlayerActivity receiverPlayerActivity, int generation, String deviceId, Point point, Surface surface, float frameRate) {
        this.activity = receiverPlayerActivity;
        this.generation = generation;
        this.deviceId = deviceId;
        this.displaySize = point;
        this.surface = surface;
        this.frameRate = frameRate;
    }

    @Override
    public final void run() {
        ReceiverPlayerActivity receiverPlayerActivity = this.activity;
        int playbackGeneration = this.generation;
        String deviceId = this.deviceId;
        Point point = this.displaySize;
        Surface surface = this.surface;
        float frameRate = this.frameRate;

        // Skip if a newer playback session has started
        if (receiverPlayerActivity.sessionGeneration != playbackGeneration) {
            return;
        }
        try {
            File pairingFile = new File(receiverPlayerActivity.getFilesDir(), "airplay-pairing.pem");
            AirPlayReceiver receiver = new AirPlayReceiver(receiverPlayerActivity.getString(R.string.app_label), deviceId, pairingFile.getAbsolutePath(), point.x, point.y, surface, frameRate, new PlayerCallback(receiverPlayerActivity, playbackGeneration));
            // Construction can take long enough for a newer session to begin, so the late receiver
            // is closed instead of replacing the current one.
            if (receiverPlayerActivity.sessionGeneration != playbackGeneration) {
                receiver.close();
            } else {
                receiverPlayerActivity.airPlay = receiver;
            }
            Log.i("AirPlayReceiver", "Output display=" + receiverPlayerActivity.display.getDisplayId() + " " + point.x + "x" + point.y);
        } catch (RuntimeException | LinkageError error) {
            String message = error.toString();

            receiverPlayerActivity.runOnUiThread(new ReceiverTaskRunnable(playbackGeneration, 2, receiverPlayerActivity, message));
        }
    }
}
