package unnamed;

import java.util.ArrayList;

/**
 * Coded frames from the last key frame on, numbered by sequence: writeSeq counts frames taken in,
 * sentSeq those queued into the codec. Keeping them lets a flushed codec be fed again from the key
 * frame (replay) so a new surface shows the current picture at once.
 */
public final class FrameQueue {
    /** More frames than this without a key frame: the oldest go and replay waits for a key frame. */
    public static final int MAX_FRAMES = 600;
    public final ArrayList<ChunkHolder> frames = new ArrayList<>();
    /** Sequence number of frames.get(0). */
    public long baseSeq;
    public long writeSeq;
    public long sentSeq;
    /** When the oldest frame still waiting for an input buffer was taken in (elapsedRealtime). */
    public long lastTimestamp;
    /** True while frames holds a key frame at its start. */
    public boolean hasKeyFrame;

    public final void add(ChunkHolder frame, boolean keyFrame, long now) {
        if (keyFrame) {
            frames.clear();
            baseSeq = writeSeq;
            hasKeyFrame = true;
            // Frames not yet sent before the key frame are no use any more.
            sentSeq = Math.max(sentSeq, writeSeq);
        } else if (frames.size() >= MAX_FRAMES) {
            frames.remove(0);
            baseSeq++;
            hasKeyFrame = false;
            sentSeq = Math.max(sentSeq, baseSeq);
        }
        if (sentSeq >= writeSeq) {
            lastTimestamp = now;
        }
        frames.add(frame);
        writeSeq++;
    }

    /** The next frame to queue into the codec, or null when all were sent. */
    public final ChunkHolder next() {
        return sentSeq < writeSeq ? frames.get((int) (sentSeq - baseSeq)) : null;
    }

    public final void clear() {
        frames.clear();
        baseSeq = writeSeq;
        sentSeq = writeSeq;
        hasKeyFrame = false;
    }
}
