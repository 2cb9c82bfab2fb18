package unnamed;

import android.hardware.HardwareBuffer;
import android.os.SystemClock;

import com.nortevo.arctrl.ZipDepthProcessor;

/**
 * One frame on its way through the depth pipeline. As a Transform it copies the decoder buffer
 * into its input slot (given the renderer handle); as a task on the render thread it draws the
 * RGB+depth stereo frame and hands the result to BridgeCallback kind 4.
 */
public final class DepthFrame implements Transform, CastController {
    public final StereoRenderer owner;
    public final long id;
    public final int sourceWidth;
    public final int sourceHeight;
    public final long startNanos = SystemClock.elapsedRealtimeNanos();
    public final boolean sampled;
    public double prepareMs;
    public double qnnStageMs;
    // Stage timings inside the native pipeline are not reported to Java on this path.
    public double captureMs = Double.NaN;
    public double tensorMs = Double.NaN;
    public double inputCopyMs = Double.NaN;
    public double qnnMs = Double.NaN;
    public double uploadMs = Double.NaN;
    /** The input slot, returned to the pool once inference has been submitted. */
    public InputSlotHolder pendingBuffer;
    /** The decoder buffer, valid only while the submitting call runs. */
    public HardwareBuffer source;

    public DepthFrame(StereoRenderer owner, long id, int sourceWidth, int sourceHeight) {
        this.owner = owner;
        this.id = id;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.sampled = id == 1L;
    }

    @Override
    public final Object apply(Object rendererHandle) {
        long start = SystemClock.elapsedRealtimeNanos();
        String error = ZipDepthProcessor.prepareLayeredInputSlot(pendingBuffer.handle, (Long) rendererHandle, id, source,
                sourceWidth, sourceHeight, 0, 0, false);
        prepareMs = (SystemClock.elapsedRealtimeNanos() - start) / 1_000_000.0;
        return error;
    }

    @Override
    public final Object invoke() {
        Object result;
        try {
            result = owner.host.renderer.submitDepthRender(id);
        } catch (Throwable th) {
            result = new Failure(th);
        }
        return new BridgeCallback(4, owner, this).apply(new ResultBox(result));
    }
}
