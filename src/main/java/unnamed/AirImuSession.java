package unnamed;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The IMU stream of an XREAL USB session: ImuWorker 0 starts the IMU and reads its packets on the
 * session's own thread; samples, IMU info and host magnetometer calibration (stored per model in
 * the shared calibration preferences) reach the callback on the executor.
 */
public final class AirImuSession implements Closeable {
    public final DeviceInfo device;
    public final XrealUsbSession usb;
    public final Executor executor;
    public final DeviceCallback callback;
    public final AtomicBoolean running = new AtomicBoolean(true);
    public final MagneticCalibrator calibrator = new MagneticCalibrator();
    /** Preferences key of the stored magnetometer calibration; null when the IMU has no magnetometer. */
    public final String storeKey;
    public final Thread thread;
    public volatile ImuCalibration calibration;
    public volatile ImuInfo imuInfo;
    public CalibrationStage lastStage;
    public int lastPercent;

    public AirImuSession(DeviceInfo device, XrealUsbSession usb, Executor executor, DeviceCallback callback) {
        this.device = device;
        this.usb = usb;
        this.executor = executor;
        this.callback = callback;
        this.storeKey = device.sensor != null && device.sensor.axes == 9 ? device.id + "_magnetic" : null;
        this.thread = new Thread(new ImuWorker(this, 0), "xreal-imu-" + device.id);
        thread.start();
    }

    public ImuInfo readImuInfo() {
        return new ImuInfo(calibration, device.sensor, device.id);
    }

    public void postStatus(String message) {
        executor.execute(() -> callback.onStatus(message));
    }

    /** Stops the read loop; the worker notices within one read timeout. */
    @Override
    public void close() {
        if (running.getAndSet(false) && Thread.currentThread() != thread) {
            try {
                thread.join(1500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
