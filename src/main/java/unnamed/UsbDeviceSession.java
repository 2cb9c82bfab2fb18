package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * An XREAL USB glasses session through the vendor I/O library: the IMU interface feeds an
 * AirImuSession, the MCU interface is kept alive by the heartbeat. IMU mode opens only the IMU,
 * DISPLAY_MODE only the MCU, ALL both.
 */
public final class UsbDeviceSession implements DeviceSession {
    public static final int IMU_INTERFACE = 3;
    public static final int MCU_INTERFACE = 4;

    public final DeviceInfo info;
    public final DeviceMode mode;
    public final XrealUsbSession usb;
    public final AirImuSession imu;
    public final XrealHeartbeat heartbeat;

    public UsbDeviceSession(UsbManager usbManager, UsbDevice device, DeviceInfo info, DeviceMode mode, Executor executor,
            DeviceCallback callback) {
        if (mode != DeviceMode.ALL && mode != DeviceMode.IMU && mode != DeviceMode.DISPLAY_MODE) {
            throw new IllegalArgumentException(info.displayName() + " has no " + mode + " session");
        }
        this.info = info;
        this.mode = mode;
        boolean hasImu = mode != DeviceMode.DISPLAY_MODE;
        boolean hasMcu = mode != DeviceMode.IMU;
        this.usb = new XrealUsbSession(usbManager, device, hasImu, hasMcu, IMU_INTERFACE, MCU_INTERFACE);
        XrealHeartbeat startedHeartbeat = null;
        try {
            this.heartbeat = hasMcu ? new XrealHeartbeat(usb, info.displayName()) : null;
            startedHeartbeat = heartbeat;
            if (heartbeat != null) {
                new Thread(new WorkerTask(19, heartbeat), "xreal-mcu-heartbeat").start();
            }
            this.imu = hasImu ? new AirImuSession(info, usb, executor, callback) : null;
        } catch (RuntimeException e) {
            if (startedHeartbeat != null) {
                startedHeartbeat.running.set(false);
            }
            usb.close();
            throw e;
        }
    }

    @Override
    public void close() {
        if (imu != null) {
            imu.close();
        }
        if (heartbeat != null) {
            heartbeat.running.set(false);
        }
        usb.close();
    }

    /** The last reply to IMU command 26, kept by the USB session. */
    @Override
    public CommandReply getChannel() {
        return usb.cachedCalibration;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public SensorInfo getConfig() {
        return null;
    }

    @Override
    public GlassesDisplayProfile getHead() {
        return info.defaultProfile;
    }

    @Override
    public void setActive(boolean active) {
    }

    @Override
    public DeviceInfo getState() {
        return info;
    }

    @Override
    public List getPending() {
        return info.profiles;
    }

    @Override
    public Capabilities getReader() {
        return null;
    }

    @Override
    public McuEndpoint getSink() {
        return null;
    }

    @Override
    public GlassesDisplayProfile getLocalDescription() {
        return info.defaultProfile;
    }

    /** The glasses' current mode is not read back through the MCU here, so it is unknown. */
    @Override
    public GlassesDisplayProfile getCurrent() {
        return null;
    }

    @Override
    public boolean enqueue(GlassesDisplayProfile profile) {
        throw new IllegalStateException(info.displayName() + ": display profile control is not supported");
    }

    @Override
    public boolean isOpen() {
        return !usb.closed.get();
    }

    @Override
    public void setPaused(boolean paused) {
    }

    /** Ready once the IMU worker has published its IMU info. */
    @Override
    public boolean isReady() {
        return imu == null || imu.imuInfo != null;
    }

    @Override
    public void start() {
    }

    @Override
    public List getItems() {
        return info.profiles;
    }
}
