/*
 * Queues accepted audio packets as AudioWriteTasks on its own audio-priority HandlerThread.
 * submitFrame filters each packet, reserves a slot in pendingCount and posts the task. close runs
 * once: it sets closed, clears everything still queued on the handler and posts a final
 * WorkerTask. submitFrame itself gives a slot back only when it rejects a packet or the post
 * fails.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.io.Closeable;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在专用的 "hicar-speaker" 线程上处理 {@link AudioPacket}。
 */
public final class SpeakerSink implements Closeable {
    public final HandlerThread thread;
    public final Handler handler;
    public final AtomicInteger pendingCount;
    public final AtomicBoolean closed;
    public final LinkedHashMap pendingFrames;

    public SpeakerSink() {
        HandlerThread t = new HandlerThread("hicar-speaker", Process.THREAD_PRIORITY_AUDIO);
        t.start();
        thread = t;
        handler = new Handler(thread.getLooper());
        pendingCount = new AtomicInteger(0);
        closed = new AtomicBoolean(false);
        pendingFrames = new LinkedHashMap<>();
    }

    /**
     * Empty body: chunks passed here are ignored.
     */
    public void onAudioChunk(WordBasedMac mac, byte[] data, int offset) {
    }

    /** 将一个完整的音频包提交到处理线程 */
    public void submitFrame(AudioPacket packet) {
        WordBasedMac audioCfg = packet.mac;

        // 过滤条件：必须就绪、有数据、未关闭
        if (!packet.flag || packet.dataLength == 0 || closed.get())
            return;

        // PCM 仅在 phase 为 16 时处理
        if (packet.codec == AudioCodec.PCM && audioCfg.phase != 0x10)
            return;

        // 待处理任务上限为 24
        if (pendingCount.incrementAndGet() > 24) {
            // Gives back the reserved slot; e.g. with 24 already pending, the 25th packet sees 25,
            // is dropped, and the count returns to 24.
            pendingCount.decrementAndGet();
            return;
        }

        SpeakerKey key = new SpeakerKey(packet.timestamp, (String) audioCfg.engine);
        AudioFormat2 format = new AudioFormat2(packet.codec, audioCfg.macBits, audioCfg.position);
        // Takes the dataLength bytes starting at dataOffset from the packet's data.
        byte[] audioBuf = ByteArrayUtil.copyRange(packet.dataOffset, packet.dataOffset + packet.dataLength, packet.data);
        // Only big-endian PCM is flagged for byte swapping; other codecs and little-endian PCM are
        // not.
        boolean needsBswap = (packet.codec == AudioCodec.PCM && packet.byteOrder == ByteOrder2.BIG_ENDIAN);
        AudioWriteTask task = new AudioWriteTask(this, key, format, audioBuf, needsBswap);

        // Handler.post returns false when the looper is exiting, so the reserved slot is released
        // here.
        if (!handler.post(task)) {
            pendingCount.decrementAndGet();
        }
    }


    @Override
    public void close() {
        // compareAndSet lets only the first close call proceed.
        if (!closed.compareAndSet(false, true))
            return;
        // Removes every queued callback and message, then posts WorkerTask kind 9 as the last job.
        handler.removeCallbacksAndMessages(null);
        handler.post(new WorkerTask(9, this));
    }
}
