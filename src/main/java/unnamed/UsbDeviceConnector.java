package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Opens USB devices of one kind. The profile from getDeviceInfo is what connect and open expect.
 * Both connect and open may block until interrupted.
 */
public interface UsbDeviceConnector {

    DeviceProfile getDeviceInfo(UsbDevice dev);

    List getDevices();

    String getId();

    UsbSession connect(ConnectivityManager cm, UsbManager um, UsbDevice dev, DeviceProfile profile, UsageMode usageMode, ConnectListener connectListener, ErrorListener listener) throws InterruptedException;

    UsbSession open(UsbManager um, UsbDevice dev, DeviceProfile profile, UsageMode usageMode, Executor executor, SessionListener listener) throws InterruptedException;

    UsageMode createConfig(boolean dynamic);
}
