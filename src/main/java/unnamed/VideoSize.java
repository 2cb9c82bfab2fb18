package unnamed;

/** A USB video mode: decode size and frame rate. */
public final class VideoSize {
    public final int width;
    public final int height;
    public final int fps;

    public VideoSize(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + fps;
    }
}
