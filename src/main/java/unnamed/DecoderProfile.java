package unnamed;

/**
 * Decoder quality asked of the stereo output; code is matched against StereoMode.protocolValue.
 */
public enum DecoderProfile {
    STANDARD(0),
    HIGH_QUALITY(1);

    public final int code;

    DecoderProfile(int code) {
        this.code = code;
    }
}
