/*
 * Passes one track's chunks to an RtpAudioSplitter built from the owner's transportFactory, the
 * callbacks' source and this object. deliver feeds chunks and finish flushes the splitter once.
 * The first RuntimeException from either sets failed and is logged through ExceptionText, after
 * which the splitter receives nothing more.
 */
package unnamed;

import java.util.HashMap;

public final class StreamUnpacker {

    public final TrackState callbacks;
    public final SpeakerSessionManager owner;

    public final RtpAudioSplitter unpacker;
    public boolean enabled;
    public boolean failed;
    public boolean finished;
    public final HashMap pending;

    public StreamUnpacker(SpeakerSessionManager owner, TrackState callbacks) {
        this.owner = owner;
        this.callbacks = callbacks;
        this.unpacker = new RtpAudioSplitter(owner.transportFactory, callbacks.source, this);
        this.enabled = true;
        this.pending = new HashMap();
    }

    public final void deliver(int sessionMsec, byte[] data) {
        if (finished || failed) return;
        try {
            unpacker.feed(sessionMsec, data);
        } catch (RuntimeException e) { // 出错一次后不再拆包，只记一次日志
            failed = true;
            ExceptionText.log(Strings.join("拆包出错（", e.getClass().getSimpleName(), "：", e.getMessage(), "），之后只交原始字节"), owner);
        }
    }

    /**
     * Only the first call acts. After a failure it just marks the stream finished without flushing
     * the splitter.
     */
    public final void finish() {
        if (finished) return;
        finished = true;
        if (failed) return;
        try {
            unpacker.finish();
        } catch (RuntimeException e) {
            failed = true;
            ExceptionText.log(Strings.join("拆包出错（", e.getClass().getSimpleName(), "：", e.getMessage(), "），之后只交原始字节"), owner);
        }
    }
}
