package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Opens USB devices of one kind. The profile from getDeviceInfo is what connect and open expect.
 * Both connect and open may block until interrupted.
 */
public interface UsbDeviceConnector {

    DeviceInfo getDeviceInfo(UsbDevice dev);

    List getDevices();

    String getId();

    DeviceSession connect(ConnectivityManager cm, UsbManager um, UsbDevice dev, DeviceInfo profile, DeviceMode usageMode, GatedExecutor connectListener, ErrorListener listener) throws InterruptedException;

    DeviceSession open(UsbManager um, UsbDevice dev, DeviceInfo profile, DeviceMode usageMode, Executor executor, DeviceCallback listener) throws InterruptedException;

    DeviceMode createConfig(boolean dynamic);

    /**
     * The connect every USB driver uses: the session is opened on the manager's gated executor, so
     * its callbacks stop once the session is closed, and reports through the guarding listener.
     */
    static DeviceSession connectDefault(UsbDeviceConnector driver, UsbManager um, UsbDevice dev, DeviceInfo profile,
            DeviceMode usageMode, GatedExecutor executor, ErrorListener listener) throws InterruptedException {
        return driver.open(um, dev, profile, usageMode, executor, listener);
    }

    /** The arguments every open requires. */
    static void checkArgs(UsbManager um, UsbDevice dev, DeviceInfo profile, DeviceMode usageMode, Executor executor) {
        Objects.requireNonNull(um, "usbManager");
        Objects.requireNonNull(dev, "device");
        Objects.requireNonNull(profile, "profile");
        Objects.requireNonNull(usageMode, "mode");
        Objects.requireNonNull(executor, "executor");
    }
}
