/*
 * Runs one channel change for a host. Kind 0 goes through TvChannelHelper.load, which adds nothing
 * when the host's UUID already has a channel; any other kind deletes that channel.
 */
package unnamed;

import android.app.Activity;
import android.media.tv.TvContract;

/** Kind 0 makes a host's TV preview channel if it lacks one; kind 1 deletes it. */
public final class TvChannelTask implements Runnable {
    public final SessionHolder host;
    public final PeerInfo computer;
    public final int kind;

    public TvChannelTask(SessionHolder host, PeerInfo computer, int kind) {
        this.host = host;
        this.computer = computer;
        this.kind = kind;
    }

    @Override
    public void run() {
        TvChannelHelper channels = (TvChannelHelper) host.extra;
        if (kind == 0) {
            channels.load(computer);
        } else if (channels.isAvailable()) {
            Long channelId = channels.findChannelId(computer.uuid);
            if (channelId != null) {
                ((Activity) channels.context).getContentResolver().delete(TvContract.buildChannelUri(channelId), null, null);
            }
        }
    }
}
