package unnamed;

/** The video the phone will send after SETUP, and which input the remote-control channel takes. */
public final class StreamInfo implements HiSightItem {
    public final int width;
    public final int height;
    public final int fps;
    public final boolean pointerInput;
    public final boolean keyInput;
    public final boolean contentInput;

    public StreamInfo(int width, int height, int fps, boolean pointerInput, boolean keyInput, boolean contentInput) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.pointerInput = pointerInput;
        this.keyInput = keyInput;
        this.contentInput = contentInput;
    }

    @Override
    public String toString() {
        return "StreamInfo(" + width + "x" + height + "@" + fps + ")";
    }
}
