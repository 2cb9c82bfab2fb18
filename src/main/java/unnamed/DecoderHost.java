package unnamed;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

/**
 * The HiCar player's side of the decoder and of the app-list channel: it takes the phone's video
 * size to the UI thread, where it gates touch (player.frameCount x player.flags) and shapes the view.
 */
public final class DecoderHost implements Runnable {
    public final HicarPlayer player;
    public volatile int width;
    public volatile int height;

    public DecoderHost(HicarPlayer player) {
        this.player = player;
    }

    /** Called by the decoder on its thread whenever the picture size changes. */
    public final void onVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
        player.handler.post(this);
    }

    @Override
    public final void run() {
        HicarPlayer player = this.player;
        if (player.closed) {
            return;
        }
        player.frameCount = width;
        player.flags = height;
        PlayerCallback host = player.host;
        if (host.token == host.activity.sessionGeneration) {
            ReceiverPlayerActivity.applyVideoSize(host.activity, width, height);
        }
    }
}
