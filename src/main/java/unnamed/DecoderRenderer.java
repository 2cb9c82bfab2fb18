package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The stream's video decoder; its output loop (BackgroundTaskThread) renders frames until stopping
 * is set. An error met there waits in pendingError until it is reported.
 */
public final class DecoderRenderer {
    public final MediaCodec codec;
    public final StreamSettings prefs;
    public final DecoderStats stats = new DecoderStats();
    public final LinkedBlockingQueue<Integer> outputBufferQueue = new LinkedBlockingQueue<>();
    public volatile boolean stopping;
    public volatile Exception pendingError;
    public MediaFormat outputFormat;
    public int dequeuedFrames;
    public long lastRenderedPtsUs;

    public DecoderRenderer(MediaCodec codec, StreamSettings prefs) {
        this.codec = codec;
        this.prefs = prefs;
    }

    public static void reportPendingError(DecoderRenderer renderer) {
        Exception error = renderer.pendingError;
        renderer.pendingError = null;
        AppLogger.logWarning("Video decoder error: " + error);
    }

    public void handleDecoderException(IllegalStateException e) {
        pendingError = e;
    }

    /** Stops the output loop when the codec failed for good. */
    public void recoverIfNeeded(int where) {
        Exception error = pendingError;
        if (error instanceof MediaCodec.CodecException && !((MediaCodec.CodecException) error).isRecoverable()) {
            AppLogger.logWarning("Video decoder cannot recover (" + where + "): " + error);
            stopping = true;
        }
    }

    public void onFrameRendered(long presentationTimeUs) {
        lastRenderedPtsUs = presentationTimeUs;
    }
}
