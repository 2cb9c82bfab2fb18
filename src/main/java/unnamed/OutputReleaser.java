package unnamed;

/** Hands a decoded output buffer back: rendered ones go to the render queue, others are dropped. */
public final class OutputReleaser {
    public final VideoDecoder decoder;

    public OutputReleaser(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    public final void release(int index, Boolean render) {
        decoder.queueOutput(index, render);
    }
}
