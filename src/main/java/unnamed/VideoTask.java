/*
 * Runnable for four VideoDecoder jobs, chosen by kind: 0 releases queued output frames and resets
 * the frame timeline, 1 removes the Choreographer frame callback, 2 releases a frame held by the
 * watchdog, and any other kind renders due frames and schedules the next pass. Both release paths
 * first check that codec and outputCodec are the same object and that no flush is in progress.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;
import android.view.Choreographer;

public final class VideoTask implements Runnable {
    public final int kind;
    public final VideoDecoder owner;

    public VideoTask(VideoDecoder videoDecoder, int i) {
        this.kind = i;
        this.owner = videoDecoder;
    }

    @Override
    public final void run() {
        MediaCodec mediaCodec;
        boolean z;
        int i;
        switch (this.kind) {
            case 0:
                VideoDecoder videoDecoder = (VideoDecoder) this.owner;
                Handler handler = videoDecoder.handler;
                handler.removeCallbacks(videoDecoder.renderTask);
                mediaCodec = videoDecoder.outputCodec;
                // Of the i queued frames, only the last is released with true, and only when not
                // on the placeholder surface; a count of 3 gives false, false, true. The timeline
                // is cleared afterwards even if nothing was released.
                if (mediaCodec != null && mediaCodec == videoDecoder.codec && !videoDecoder.flushing) {
                    z = !videoDecoder.placeholderSurface;
                    i = videoDecoder.timeline.count;
                    int i2 = 0;
                    while (i2 < i) {
                        videoDecoder.releaseOutput(videoDecoder.inputSizes[i2], z && i2 == i + -1);
                        i2++;
                    }
                }
                FrameTimes frameTimes = videoDecoder.timeline;
                frameTimes.count = 0;
                frameTimes.startTime = Long.MIN_VALUE;
                frameTimes.endTime = Long.MIN_VALUE;
                frameTimes.started = false;
                return;
            case 1:
                VideoDecoder videoDecoder2 = (VideoDecoder) this.owner;
                Choreographer choreographer = videoDecoder2.choreographer;
                if (choreographer != null) {
                    choreographer.removeFrameCallback(videoDecoder2.frameCallback);
                }
                return;
            case 2:
                VideoDecoder videoDecoder3 = (VideoDecoder) this.owner;
                mediaCodec = videoDecoder3.codec;
                if (mediaCodec != null && mediaCodec == videoDecoder3.outputCodec && !videoDecoder3.flushing) {
                    FrameWatchdog channelNegotiation = videoDecoder3.frameWatchdog;
                    i = channelNegotiation.pendingIndex;
                    // -1 means no frame is held. pendingIndex is reset to -1 before
                    // releaser.release is called with the index and the surface flag.
                    if (i != -1) {
                        z = !videoDecoder3.placeholderSurface;
                        Log.println(4, "OpenHC-Video", "\u91cd\u653e\u7684\u6700\u540e\u4e00\u5e27 100ms \u6ca1\u51fa\u6765\uff08\u89e3\u7801\u5668\u53ef\u80fd\u6263\u7740\u5b83\uff09\uff0c\u5148\u4e0a\u5c4f\u6700\u8fd1\u4ea4\u51fa\u7684\u4e00\u5e27");
                        channelNegotiation.pendingIndex = -1;
                        channelNegotiation.releaser.release(i, z);
                        return;
                    }
                    return;
                }
                // If the codec check fails, the held index is dropped without being released.
                videoDecoder3.frameWatchdog.pendingIndex = -1;
                return;
            default:
                VideoDecoder videoDecoder4 = (VideoDecoder) this.owner;
                long nanoTime = System.nanoTime();
                // handle every queued frame due within 1 ms, then schedule the next pass
                while (true) {
                    FrameTimes timeline = videoDecoder4.timeline;
                    // With nanoTime at 10,000,000, a head frame at 10,800,000 is rendered, while
                    // one at 11,200,000 goes to scheduleRender. The loop ends only once
                    // renderFrame leaves count at zero or moves the head time past that bound.
                    if (timeline.count > 0 && timeline.times[0] <= 1000000L + nanoTime) {
                        videoDecoder4.renderFrame(nanoTime);
                    } else {
                        videoDecoder4.scheduleRender(nanoTime);
                        return;
                    }
                }
        }
    }
}
