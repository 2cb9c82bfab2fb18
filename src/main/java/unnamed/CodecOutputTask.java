/*
 * A deferred call that runs VideoDecoder.restartFromKeyFrame with a stored codec, index and
 * timestamp while holding the decoder's lock. The finally block releases the lock even if the call
 * throws, so other holders of that lock are not left blocked.
 */
package unnamed;

import android.media.MediaCodec;

import java.util.concurrent.locks.ReentrantLock;

public final class CodecOutputTask implements Runnable {
    public final VideoDecoder owner;
    public final MediaCodec codec;
    public final int index;
    public final long timestamp;

    public CodecOutputTask(VideoDecoder owner, MediaCodec codec, int index, long timestamp) {
        this.owner = owner;
        this.codec = codec;
        this.index = index;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        MediaCodec codec = this.codec;
        int index = this.index;
        long timestamp = this.timestamp;
        VideoDecoder owner = this.owner;
        ReentrantLock l = owner.lock;
        l.lock();
        try {
            owner.restartFromKeyFrame(codec, index, timestamp);
        } finally {
            l.unlock();
        }
    }
}
