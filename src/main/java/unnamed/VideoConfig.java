/*
 * Holds the screen and video dimensions, frame rate and density for one video setup, along with
 * orientation and low-latency flags. The constructor rejects the setup when any of the six numbers
 * is zero or negative; the two flags are not checked.
 */
package unnamed;

import java.util.List;

public final class VideoConfig {
    public final int screenWidth;
    public final int screenHeight;
    public final int videoWidth;
    public final int videoHeight;
    public final int fps;
    public final int dpi;
    public final boolean landscape;
    public final boolean lowLatency;
    /** H.264 profile and level numbers sent in his_video_formats; their wire values are not known, so 1 is sent. */
    public final int profile = 1;
    public final int level = 1;

    public VideoConfig(int screenWidth, int screenHeight, int videoWidth, int videoHeight, int fps, int dpi, boolean landscape, boolean lowLatency) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.fps = fps;
        this.dpi = dpi;
        this.landscape = landscape;
        this.lowLatency = lowLatency;
        // Each value is paired with its field name and checked in declaration order, so the first
        // bad field is the one reported, e.g. an fps of 0 is reported as fps.
        for (FrameSpan framePair : (List<FrameSpan>) ListUtils.listOf(new FrameSpan[]{new FrameSpan("screenWidth", Integer.valueOf(screenWidth)), new FrameSpan("screenHeight", Integer.valueOf(screenHeight)), new FrameSpan("videoWidth", Integer.valueOf(videoWidth)), new FrameSpan("videoHeight", Integer.valueOf(videoHeight)), new FrameSpan("fps", Integer.valueOf(fps)), new FrameSpan("dpi", Integer.valueOf(dpi))})) {
            String name = (String) framePair.first;
            if (((Number) framePair.second).intValue() <= 0) {
                Failures.reject(ArrayHashUtils.concat(name, " 必须是正整数"));
                throw null;
            }
        }
    }
}
