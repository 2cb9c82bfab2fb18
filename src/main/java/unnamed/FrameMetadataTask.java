/*
 * Captures a frame id, its crop rectangle and three color codes when built, then, when applied,
 * hands them all to the host's renderer in one setDecoderFrame call.
 */
package unnamed;

import android.graphics.Rect;

/**
 * Tells the renderer the crop and color codes of a frame id before the frame itself arrives.
 */
public final class FrameMetadataTask implements Transform {
    public final VulkanStereoDepthHost host;
    public final long frameId;
    public final Rect sourceRect;
    public final int colorStandard;
    public final int colorRange;
    public final int colorTransfer;

    public FrameMetadataTask(VulkanStereoDepthHost host, long frameId, Rect sourceRect, int colorStandard, int colorRange, int colorTransfer) {
        this.host = host;
        this.frameId = frameId;
        this.sourceRect = sourceRect;
        this.colorStandard = colorStandard;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
    }

    @Override
    public final Object apply(Object handle) {
        // The handle argument is ignored, and the result is always UnitValue.INSTANCE.
        host.renderer.setDecoderFrame(frameId, sourceRect, colorStandard, colorRange, colorTransfer);
        return UnitValue.INSTANCE;
    }
}
