package unnamed;

/** The phone's video: size, frame rate, and whether the phone chose it (1) or the stream reported it (0). */
public final class StreamConfig {
    public final int width;
    public final int height;
    public final int fps;
    public final int source;

    public StreamConfig(int width, int height, int fps, int source) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.source = source;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + fps;
    }
}
