package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Hands samples, calibration and errors to a listener until closed (DispatchTask3 kind 27 and up). */
public final class ImuSink {
    public final DeviceCallback listener;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public ImuSink(DeviceCallback listener) {
        this.listener = listener;
    }
}
