/*
 * USB driver backed by no real hardware. Its devices are the ConnectedGlasses entries registered
 * in the shared simulatedDevices map. It reports no device info, always picks DeviceMode.ALL and
 * refuses to open a USB connection. getDevices returns a fresh list copied while holding the map's
 * lock.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

public final class SimulatedDriverFactory implements UsbDeviceConnector {
    public static final SimulatedDriverFactory INSTANCE = new SimulatedDriverFactory();
    /**
     * Shared by all callers; code that changes it must also lock on the map, as getDevices does.
     */
    public static final LinkedHashMap simulatedDevices = new LinkedHashMap<>();

    @Override
    public final DeviceInfo getDeviceInfo(UsbDevice usbDevice) {
        return null;
    }

    @Override
    public DeviceMode createConfig(boolean enabled) {
        return DeviceMode.ALL;
    }

    @Override
    public DeviceSession connect(ConnectivityManager connectivityManager, UsbManager usbManager, UsbDevice usbDevice, DeviceInfo deviceInfo, DeviceMode deviceMode, GatedExecutor gatedExecutor, ErrorListener errorListener) throws InterruptedException {
        return UsbDeviceConnector.connectDefault(this, usbManager, usbDevice, deviceInfo, deviceMode, gatedExecutor, errorListener);
    }

    @Override
    public DeviceSession open(UsbManager usbManager, UsbDevice usbDevice, DeviceInfo deviceInfo, DeviceMode deviceMode, Executor executor, DeviceCallback deviceCallback) {
        // The arguments are checked first, so bad arguments fail there before the
        // unsupported-operation error.
        UsbDeviceConnector.checkArgs(usbManager, usbDevice, deviceInfo, deviceMode, executor);
        deviceCallback.getClass();
        throw new IllegalStateException("Driver simulated does not support USB connections".toString());
    }

    @Override
    public List getDevices() {
        LinkedHashMap linkedHashMap = simulatedDevices;
        ArrayList arrayList;
        synchronized (linkedHashMap) {
            // Copying under the lock means the caller gets a list it can keep using without the
            // lock, and changes made under the lock cannot interleave with the copy.
            Iterable values = linkedHashMap.values();
            values.getClass();
            arrayList = new ArrayList(CollectionSizes.collectionSizeOrDefault(values, 10));
            Iterator it = values.iterator();
            // The registered glasses (ConnectedGlasses), in registration order.
            while (it.hasNext()) {
                arrayList.add((ConnectedGlasses) it.next());
            }
        }
        return arrayList;
    }

    @Override
    public String getId() {
        return "simulated";
    }
}
