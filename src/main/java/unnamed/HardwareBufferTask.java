/*
 * Holds one hardware buffer and its timestamp so that, when invoked, the owner's renderer renders
 * them and the renderer's result is returned unchanged.
 */
package unnamed;

import android.hardware.HardwareBuffer;

public final class HardwareBufferTask implements CastController {
    public final FrameProducer owner;
    public final long timestamp;
    public final HardwareBuffer buffer;

    public HardwareBufferTask(FrameProducer owner, long timestamp, HardwareBuffer buffer) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.buffer = buffer;
    }

    @Override
    public final Object invoke() {
        HardwareBuffer buffer = this.buffer;
        return owner.renderer.render(timestamp, buffer);
    }
}
