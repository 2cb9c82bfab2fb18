package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stereo pipeline chosen by the decoder profile code: plain side-by-side, or with the 2D-to-3D
 * depth renderer.
 */
public enum StereoMode {
    UNKNOWN(-1, false),
    STEREO(0, false),
    DEPTH(1, true);

    public static final List ENTRIES = Collections.unmodifiableList(Arrays.asList(values()));
    public static final StereoMode FALLBACK = STEREO;

    public final int protocolValue;
    public final boolean usesRenderer;

    StereoMode(int protocolValue, boolean usesRenderer) {
        this.protocolValue = protocolValue;
        this.usesRenderer = usesRenderer;
    }
}
