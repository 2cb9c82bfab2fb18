package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A bulk-endpoint IMU read loop (WorkerTask kind 6) whose samples and status reach the listener
 * through DispatchTask3 kinds 12 and 13. frame holds the USB interface and its input endpoint.
 */
public final class ImuStreamer {
    public final DeviceInfo device;
    public final GatedExecutor executor;
    public final DeviceCallback listener;
    public final AtomicBoolean running = new AtomicBoolean(true);
    public FrameSpan frame;
    public UsbConnection connection;

    public ImuStreamer(DeviceInfo device, GatedExecutor executor, DeviceCallback listener) {
        this.device = device;
        this.executor = executor;
        this.listener = listener;
    }
}
