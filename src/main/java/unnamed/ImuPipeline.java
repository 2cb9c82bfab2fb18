package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** A named IMU capture whose samples reach the listener while it runs (DispatchTask3 kinds 17 to 19). */
public final class ImuPipeline {
    public final String label;
    public final DeviceCallback listener;
    public final AtomicBoolean running = new AtomicBoolean(true);

    public ImuPipeline(String label, DeviceCallback listener) {
        this.label = label;
        this.listener = listener;
    }
}
