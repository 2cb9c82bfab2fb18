package unnamed;

import com.nortevo.arglass.NativeBridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A USB IMU read loop (WorkerTask kind 5) whose samples and errors reach the listener through
 * DispatchTask3 kinds 11 and 10. The latch opens once the first sample maps to host time.
 */
public final class ImuSession {
    public final DeviceInfo baseInfo;
    public final XrealUsbSession connection;
    public final Executor executor;
    public final DeviceCallback listener;
    public final AtomicBoolean running = new AtomicBoolean(true);
    public final CountDownLatch latch = new CountDownLatch(1);
    public final ClockSync timeMapper = new ClockSync();
    public volatile DeviceInfo resolvedInfo;
    public volatile Throwable failure;

    public ImuSession(DeviceInfo baseInfo, XrealUsbSession connection, Executor executor, DeviceCallback listener) {
        this.baseInfo = baseInfo;
        this.connection = connection;
        this.executor = executor;
        this.listener = listener;
    }

    /** Reads one IMU report (750 ms timeout) and decodes it; null when nothing usable came. */
    public static SensorSample readSample(XrealUsbSession usb) {
        byte[] packet = NativeBridge.INSTANCE.xrealReadImu(usb.nativeSession, 750);
        return packet != null && packet.length == 64 ? ImuPacketCodec.decodeImuSample(packet, System.nanoTime()) : null;
    }
}
