package unnamed;

import android.hardware.HardwareBuffer;

/**
 * Draws one decoded frame without depth; returns the renderer's error text or null.
 */
public final class BufferRenderTask implements CastController {
    public final VulkanStereoDepthHost host;
    public final long frameId;
    public final HardwareBuffer buffer;

    public BufferRenderTask(VulkanStereoDepthHost host, long frameId, HardwareBuffer buffer) {
        this.host = host;
        this.frameId = frameId;
        this.buffer = buffer;
    }

    @Override
    public final Object invoke() {
        return host.renderer.renderFlatStartupFrame(frameId, buffer);
    }
}
