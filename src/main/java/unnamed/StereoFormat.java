package unnamed;

/**
 * Layout of the incoming picture for the stereo renderer. TWO_D_TO_3D is flat content that the
 * depth effect turns into stereo, so it hands the renderer the flat value.
 */
public enum StereoFormat {
    STEREO_FULL(1),
    STEREO_HALF(2),
    TWO_D(0),
    TWO_D_TO_3D(0);

    public final int nativeValue;

    StereoFormat(int nativeValue) {
        this.nativeValue = nativeValue;
    }
}
