package unnamed;

/**
 * Sets the renderer's output aspect on the render thread; a refused value is reported, not thrown.
 */
public final class ConfigureTask implements CastController {
    public final VulkanStereoDepthHost host;
    public final float aspect;
    public final EventDispatcher errorSink;

    public ConfigureTask(VulkanStereoDepthHost host, float aspect, EventDispatcher errorSink) {
        this.host = host;
        this.aspect = aspect;
        this.errorSink = errorSink;
    }

    @Override
    public final Object invoke() {
        String error = host.renderer.setCropToFill(aspect);
        if (error != null) {
            errorSink.handle(error);
        }
        return UnitValue.INSTANCE;
    }
}
