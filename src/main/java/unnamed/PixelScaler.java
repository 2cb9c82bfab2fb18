package unnamed;

/**
 * The canvas offered to the phone: size in pixels, frame rate and the density it should render
 * at; scale is density / 160.
 */
public final class PixelScaler {
    public final double scale;
    public final int width;
    public final int height;
    public final int frameRate;
    public final int density;

    public PixelScaler(double scale, int width, int height, int frameRate, int density) {
        this.scale = scale;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.density = density;
    }

    @Override
    public String toString() {
        return "PixelScaler(" + width + "x" + height + "@" + frameRate + ", " + density + " dpi)";
    }
}
