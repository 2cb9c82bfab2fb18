package unnamed;

/**
 * Gives the renderer a content format on the render thread: flat for 2D and side-by-side content,
 * depth parallax for 2D-to-3D. Refused settings are reported to the error sink.
 */
public final class RenderSetup implements CastController {
    public final VulkanStereoDepthHost host;
    public final StereoFormat format;
    public final EventDispatcher errorSink;

    /** The initial setup of a stereo mode: every mode starts on plain 2D content. */
    public RenderSetup(VulkanStereoDepthHost host, StereoMode mode, EventDispatcher errorSink, int defaultsMask) {
        this(host, StereoFormat.TWO_D, errorSink);
    }

    public RenderSetup(VulkanStereoDepthHost host, StereoFormat format, EventDispatcher errorSink) {
        this.host = host;
        this.format = format;
        this.errorSink = errorSink;
    }

    @Override
    public final Object invoke() {
        String error = host.renderer.setContentFormat(format);
        if (error == null) {
            error = host.renderer.setStereoDepthEffect(format == StereoFormat.TWO_D_TO_3D ? StereoDepthEffect.DEPTH : StereoDepthEffect.FLAT);
        }
        if (error != null) {
            errorSink.handle(error);
        }
        return UnitValue.INSTANCE;
    }
}
