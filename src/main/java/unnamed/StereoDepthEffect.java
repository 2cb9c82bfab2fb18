package unnamed;

/**
 * How the stereo renderer separates the eyes: a flat screen, or per-pixel parallax from a depth map.
 */
public enum StereoDepthEffect {
    FLAT(0),
    DEPTH(1);

    public final int nativeValue;

    StereoDepthEffect(int nativeValue) {
        this.nativeValue = nativeValue;
    }
}
