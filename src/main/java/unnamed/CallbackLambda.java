package unnamed;

/**
 * Callbacks bound to one target, picked by kind. 21: the depth pipeline of a stereo session became
 * ready (true) or stopped (false); ready switches the content to 2D-to-3D.
 */
public final class CallbackLambda implements Transform {
    public final int kind;
    public final Object target;

    public CallbackLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object value) {
        StereoOutputSession session = (StereoOutputSession) target;
        boolean ready = (Boolean) value;
        FrameProcessor processor = session.frameProcessor;
        synchronized (processor) {
            processor.depthSource = ready ? session.stereoRenderer : null;
            StereoFormat next = ready ? StereoFormat.TWO_D_TO_3D : processor.format == StereoFormat.TWO_D_TO_3D ? StereoFormat.TWO_D : null;
            if (next != null) {
                processor.format = next;
                processor.apply(next, true);
            }
        }
        return UnitValue.INSTANCE;
    }
}
