/*
 * Forwards MediaCodec's asynchronous callbacks to the owning VideoDecoder, and ignores any
 * callback from a codec that is no longer the decoder's current one. Input buffer indices are
 * queued in FIFO order under the decoder's lock and then drained. Each output buffer is checked
 * against the replay timestamp window. A frame inside the window becomes the pending index, and a
 * reset task is posted for 100 ms later. Other frames are released at once, and are rendered
 * unless the surface is a placeholder. Crop keys in a format change set the video size, and
 * non-transient errors replace the codec under the lock.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

/**
 * {@link MediaCodec.Callback} 的实现，把四个回调转发给所属的 {@link VideoDecoder}。
 */
public final class DecoderCallback extends MediaCodec.Callback {

    public final VideoDecoder decoder;

    public DecoderCallback(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
        decoder.lock.lock();
        try {
            // 不是当前解码器，或正在 flushing，就直接忽略这次回调。
            if (codec != decoder.codec || decoder.flushing) {
                return;
            }
            if (!decoder.firstFrameRendered) {
                decoder.firstFrameRendered = true;
                Log.println(Log.INFO, "OpenHC-Video",
                        "解码器启动后 " + (SystemClock.elapsedRealtime() - decoder.decoderStartTime) + 
                                "ms 给出第一个输入缓冲");
            }
            // Indices are appended in the order the codec offers them, and drainInput is called
            // while the lock is still held.
            decoder.freeInputBuffers.addLast(index);
            decoder.drainInput();
        } finally {
            decoder.lock.unlock();
        }
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        if (codec != decoder.codec || decoder.flushing) {
            return;
        }

        // 输出来自新的解码器：清掉挂起的缓冲、渲染任务和时间线。
        if (decoder.outputCodec != codec) {
            decoder.frameWatchdog.pendingIndex = -1;
            decoder.handler.removeCallbacks(decoder.renderTask);
            decoder.timeline.count = 0;
            decoder.timeline.startTime = Long.MIN_VALUE;
            decoder.timeline.endTime = Long.MIN_VALUE;
            decoder.timeline.started = false;
            // Recording the codec here means the pending-buffer, render-task and timeline reset
            // above runs once per new codec, not on every buffer.
            decoder.outputCodec = codec;
        }
        // Codec config buffers carry no picture, so they are released unrendered before any replay
        // accounting, stats or latency.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            decoder.releaseOutput(index, false);
            return;
        }
        final boolean discard = decoder.placeholderSurface;
        final long pts = info.presentationTimeUs;
        // 0：不在重放区间内；1：重放区间内；2：重放的最后一帧。
        final int verdict;
        // The start, end and last values are read together under the timestamps monitor. A start
        // of -1 means no replay window. For example, with start 1000, end 5000 and last 5000, a
        // pts of 3000 gives 1, 5000 gives 2, and 6000 gives 0.
        synchronized (decoder.timestamps) {
            long start = decoder.timestamps.startUs;
            if (start != -1L && pts >= start && pts <= decoder.timestamps.endUs) {
                verdict = pts == decoder.timestamps.lastUs ? 2 : 1;
            } else {
                verdict = 0;
            }
        }
        // Any new output cancels the reset timer from the previous in-window frame.
        decoder.handler.removeCallbacks(decoder.resetTask);

        // 先把上一个挂起的缓冲不渲染地放掉，再处理当前帧。
        int pending = decoder.frameWatchdog.pendingIndex;
        if (pending != -1) {
            decoder.frameWatchdog.pendingIndex = -1;
            ((OutputReleaser) decoder.frameWatchdog.releaser).release(pending, Boolean.FALSE);
        }

        // An in-window, non-final frame on a real surface is held rather than released. The next
        // output buffer releases it without rendering.
        if (verdict == 1 && !discard) {
            decoder.frameWatchdog.pendingIndex = index;
            decoder.handler.postDelayed(decoder.resetTask, 100L);
        } else {
            // Verdict 1 only reaches this branch when the frame is discarded, so rendering happens
            // only for verdict 0 or 2 with a real surface.
            boolean syncPresent = !discard && verdict != 1;
            ((OutputReleaser) decoder.frameWatchdog.releaser).release(index, syncPresent);
        }

        // Replay frames return here, so they never count toward renderedFrames or the latency
        // stats.
        if (verdict != 0) {
            decoder.stats.onReplayFrame();
            if (verdict == 2) {
                String presentation = discard ? "没上屏（视图 Surface 已经没了）" : "已上屏";
                long tookMs = SystemClock.elapsedRealtime() - decoder.lastFlushTime;
                Log.println(Log.INFO, "OpenHC-Video",
                        "重放完成：最后一帧" + presentation + "，重放 " + decoder.flushedFrames + " 帧用时 " + tookMs + "ms");
            }
            return;
        }

        if (!discard) {
            decoder.renderedFrames++;
        }

        // Both operands are in microseconds: nanoTime is divided by 1000 before presentationTimeUs
        // is subtracted.
        decoder.stats.recordLatency(System.nanoTime() / 1000L - info.presentationTimeUs);
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        if (codec != decoder.codec) {
            return;
        }
        // 有裁剪信息时，按裁剪区域算出显示尺寸。
        FrameSpan r = null;
        try {
            if (format.containsKey(MediaFormat.KEY_CROP_LEFT)
                    && format.containsKey(MediaFormat.KEY_CROP_RIGHT)
                    && format.containsKey(MediaFormat.KEY_CROP_TOP)
                    && format.containsKey(MediaFormat.KEY_CROP_BOTTOM)) {
                int cl = format.getInteger(MediaFormat.KEY_CROP_LEFT);
                int cr = format.getInteger(MediaFormat.KEY_CROP_RIGHT);
                int ct = format.getInteger(MediaFormat.KEY_CROP_TOP);
                int cb = format.getInteger(MediaFormat.KEY_CROP_BOTTOM);
                // Crop bounds are inclusive, so left 0 and right 1919 give a width of 1920.
                r = new FrameSpan(cr - cl + 1, cb - ct + 1);
            }
        } catch (RuntimeException ignore) {
            // 裁剪信息读不出来就不用它。
        }
        Log.println(Log.INFO, "OpenHC-Video", "解码器输出格式：" + format);
        // The size is applied only when both dimensions are positive. Missing or unreadable crop
        // keys leave the size unchanged.
        if (r != null && ((Number) r.first).intValue() > 0 && ((Number) r.second).intValue() > 0) {
            decoder.setVideoSize(((Number) r.first).intValue(), ((Number) r.second).intValue());
        }
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        // Transient errors are only logged, and the same codec keeps running.
        if (e.isTransient()) {
            Log.println(Log.WARN, "OpenHC-Video",
                    "解码器暂时性错误，继续：" + e.getDiagnosticInfo());
            return;
        }
        Log.println(Log.WARN, "OpenHC-Video",
                "解码器出错（可恢复=" + e.isRecoverable() + "）：" + e.getDiagnosticInfo());
        decoder.lock.lock();
        try {
            // The failing codec is passed along with the error kind while the lock is held.
            decoder.replaceCodec(codec, DecodeError.DECODER_ERROR);
        } finally {
            decoder.lock.unlock();
        }
    }
}
