package unnamed;

import android.hardware.HardwareBuffer;
import android.media.MediaFormat;
import android.view.Surface;

/** A direct decoder output: the decoder's input surface, the screen surface, and whether it works on this device. */
public interface FrameListener extends AutoCloseable {
    Surface createInputSurface(int width, int height);

    /** Why frames of this buffer and format cannot go this way. */
    String getUnsupportedReason(HardwareBuffer buffer, MediaFormat format);

    boolean isSupported();

    void setOutputSurface(Surface surface);

    @Override
    void close();
}
