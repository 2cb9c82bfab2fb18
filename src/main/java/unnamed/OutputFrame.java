package unnamed;

import android.media.MediaCodec;

/** One decoded output buffer the codec reported: its index and its info, waiting to be rendered or released. */
public final class OutputFrame {
    public final int index;
    public final MediaCodec.BufferInfo info;

    public OutputFrame(int index, MediaCodec.BufferInfo info) {
        this.index = index;
        this.info = info;
    }
}
