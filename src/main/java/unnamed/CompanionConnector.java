package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import java.util.Collection;
import java.util.List;

/** A driver whose glasses show up as several USB devices: it names the others and opens them together. */
public interface CompanionConnector extends UsbDeviceConnector {
    List companionDevices(Collection attached, UsbDevice primary);

    DeviceSession connectAll(ConnectivityManager cm, UsbManager um, List devices, DeviceInfo info, DeviceMode mode,
            GatedExecutor executor, ErrorListener listener) throws InterruptedException;
}
