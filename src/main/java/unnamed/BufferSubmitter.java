/*
 * Contract for submitting timestamped HardwareBuffers with their dimensions, plus a description.
 */
package unnamed;

import android.hardware.HardwareBuffer;

public interface BufferSubmitter {
    boolean submitBuffer(long timestamp, HardwareBuffer hardwareBuffer, int width, int height);

    String describe();
}
