package unnamed;

/**
 * Releases one decoder frame held by the stereo renderer once it is no longer shown or queued.
 */
public final class HandleTask implements Transform {
    public final VulkanStereoDepthHost host;
    public final long frameId;

    public HandleTask(VulkanStereoDepthHost host, long frameId) {
        this.host = host;
        this.frameId = frameId;
    }

    @Override
    public final Object apply(Object handle) {
        host.renderer.releaseFrame(frameId);
        return UnitValue.INSTANCE;
    }
}
