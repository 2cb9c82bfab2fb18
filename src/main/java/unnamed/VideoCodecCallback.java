/*
 * Runs a MediaCodec in asynchronous mode, receiving its callbacks on a dedicated HandlerThread and
 * turning them into two queues and an error field read by the decoding thread. Input buffer
 * indices and output frames are queued from the callback thread; pollFrame takes output frames and
 * rethrows a stored codec error, while queueInput submits the pending linear block. close stops
 * the callback thread and recycles any block still pending.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class VideoCodecCallback extends MediaCodec.Callback implements AutoCloseable {
    public final MediaCodec codec;
    public final FrameListener listener;
    public final int generation;
    public final String[] names;
    public final HandlerThread callbackThread = new HandlerThread("Video - MediaCodec callbacks");
    // indices of input buffers the codec has made available
    public final LinkedBlockingQueue inputBuffers = new LinkedBlockingQueue();
    // output buffers reported by the codec, waiting to be consumed
    public final LinkedBlockingQueue outputFrames = new LinkedBlockingQueue();
    public volatile MediaCodec.CodecException error;
    /**
     * Uptime of the first queued input without flag bit 2; 0 means none yet, and pollFrame
     * measures its 2000 ms limit from here.
     */
    public volatile long firstOutputTimeMs;
    public MediaCodec.LinearBlock pendingBlock;
    public boolean inputEnded;
    private boolean outputSeen;

    public VideoCodecCallback(MediaCodec mediaCodec, FrameListener frameListener, int generation) {
        this.codec = mediaCodec;
        this.listener = frameListener;
        this.generation = generation;
        this.names = new String[]{mediaCodec.getName()};
        callbackThread.start();
        try {
            // If the codec rejects the callback, close stops the new thread before the exception
            // is rethrown.
            mediaCodec.setCallback(this, new Handler(callbackThread.getLooper()));
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    public final void close() {
        callbackThread.quit();
        MediaCodec.LinearBlock linearBlock = this.pendingBlock;
        if (linearBlock != null) {
            linearBlock.recycle();
            this.pendingBlock = null;
        }
    }

    public final OutputFrame pollFrame(long timeoutMs) {
        // A codec error stored by the callback thread is rethrown before any frame is taken.
        MediaCodec.CodecException codecException = this.error;
        if (codecException != null) {
            throw codecException;
        }
        OutputFrame outputFrame = null;
        try {
            outputFrame = (OutputFrame) this.outputFrames.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interruption is re-flagged on the thread and treated as an empty poll.
            Thread.currentThread().interrupt();
        }
        if (outputFrame != null) {
            this.outputSeen = true;
        }
        // The warning fires only while no frame has ever arrived, input has not ended and over
        // 2000 ms have passed; e.g. first input at 1000 ms and an empty poll at 3500 ms logs it;
        // null is returned either way.
        if (outputFrame == null && !this.outputSeen && !this.inputEnded && this.firstOutputTimeMs != 0 && SystemClock.uptimeMillis() - this.firstOutputTimeMs > 2000) {
            Logger2.warn("Block Model produced no video frame");
            return null;
        }
        return outputFrame;
    }

    public final void queueInput(int index, int size, int flags, long presentationTimeUs) {
        // pendingBlock must be set before this call; it is recycled and cleared after queueing, so
        // each block is submitted once.
        InputRequestBuilder.request(this.codec.getQueueRequest(index), this.pendingBlock, size).setPresentationTimeUs(presentationTimeUs).setFlags(flags).queue();
        this.pendingBlock.recycle();
        this.pendingBlock = null;
        // Inputs carrying flag bit 2 never start the timer; only the first other input does.
        if (this.firstOutputTimeMs == 0 && (flags & 2) == 0) {
            this.firstOutputTimeMs = SystemClock.uptimeMillis();
        }
    }

    @Override
    public final void onError(MediaCodec mediaCodec, MediaCodec.CodecException codecException) {
        // The error is only stored here and surfaces on the next pollFrame.
        this.error = codecException;
    }

    @Override
    public final void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
        this.inputBuffers.add(index);
    }

    @Override
    public final void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {
        // Each output index is paired with its BufferInfo and queued in arrival order.
        this.outputFrames.add(new OutputFrame(index, bufferInfo));
    }

    @Override
    public final void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        AppLogger.info("Block Model output format: " + mediaFormat);
    }

}
