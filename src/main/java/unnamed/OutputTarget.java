/*
 * Immutable holder that passes a receiver activity, an output id, its Surface and a
 * HevcDecoderSelector together as one value. All four fields are final and are set only by the
 * constructor.
 */
package unnamed;

import android.view.Surface;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

public final class OutputTarget {
    public final ReceiverPlayerActivity activity;
    public final int outputId;
    public final Surface surface;
    public final HevcDecoderSelector config;

    public OutputTarget(ReceiverPlayerActivity activity, int outputId, Surface surface, HevcDecoderSelector config) {
        this.activity = activity;
        this.outputId = outputId;
        this.surface = surface;
        this.config = config;
    }
}
