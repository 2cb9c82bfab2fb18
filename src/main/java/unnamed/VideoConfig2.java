/*
 * Immutable video settings checked at construction. Width, height, dpi and fps must be positive,
 * density must be finite and positive, and the video size copies the screen size.
 */
package unnamed;

import java.util.List;

public final class VideoConfig2 {

    public final int width;

    public final int height;

    public final double density;

    public final int dpi;

    public final int fps;

    public final int videoWidth;

    public final int videoHeight;

    public VideoConfig2(double density, int width, int height, int dpi, int fps) {
        this.width = width;
        this.height = height;
        this.density = density;
        this.dpi = dpi;
        this.fps = fps;
        this.videoWidth = width;
        this.videoHeight = height;
        // Checks run in this order, so with width 0 and fps 0 the width failure is reported first.
        // failRequire receives the field name joined with a message that it must be a positive
        // integer.
        FrameSpan[] tmpArr = new FrameSpan[6];
        tmpArr[0] = new FrameSpan("width", Integer.valueOf(this.width));
        tmpArr[1] = new FrameSpan("height", Integer.valueOf(this.height));
        tmpArr[2] = new FrameSpan("dpi", Integer.valueOf(this.dpi));
        tmpArr[3] = new FrameSpan("fps", Integer.valueOf(fps));
        tmpArr[4] = new FrameSpan("videoWidth", Integer.valueOf(this.videoWidth));
        tmpArr[5] = new FrameSpan("videoHeight", Integer.valueOf(this.videoHeight));

        for (FrameSpan frameSpan : (List<FrameSpan>) ExceptionUtils.listOf(tmpArr)) {
            if (((Number)frameSpan.second).intValue() <= 0) {
                Logger2.failRequire(ArrayHashUtils.concat((String) frameSpan.first, " 必须是正整数"));
                throw null;
            }
        }
        // Density is checked only after every integer field passes. NaN, either infinity, zero and
        // negative values are rejected through failArgument.
        if (Double.isNaN(this.density) || Double.isInfinite(this.density) || this.density <= 0.0d) {
            Logger2.failArgument("density 必须是有限正数");
            throw null;
        }
    }
}
