package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothHidDeviceAppSdpSettings;

import java.util.concurrent.Executor;

/** API 28 calls of the Bluetooth HID device profile, kept in one place so tests can stand in for them. */
public final class HidHelper {
    private HidHelper() {
    }

    /** Called before the first API 28 HID call: the HID device profile classes exist only from API 28 on. */
    public static void prepare() {
        if (android.os.Build.VERSION.SDK_INT < 28) throw new UnsupportedOperationException("Bluetooth HID device needs API 28");
    }

    /** The SDP record of a composite (keyboard and pointer) device with the given descriptor. */
    public static BluetoothHidDeviceAppSdpSettings buildSdp(String name, byte[] descriptor) {
        return new BluetoothHidDeviceAppSdpSettings(name, name, name, BluetoothHidDevice.SUBCLASS1_COMBO, descriptor);
    }

    public static boolean registerApp(BluetoothHidDevice hid, BluetoothHidDeviceAppSdpSettings sdp, Executor executor, BluetoothHidDevice.Callback callback) {
        return hid.registerApp(sdp, null, null, executor, callback);
    }

    public static boolean unregister(BluetoothHidDevice hid) {
        return hid.unregisterApp();
    }

    public static boolean connect(BluetoothHidDevice hid, BluetoothDevice host) {
        return hid.connect(host);
    }

    public static boolean disconnect(BluetoothHidDevice hid, BluetoothDevice host) {
        return hid.disconnect(host);
    }

    public static boolean replyReport(BluetoothHidDevice hid, BluetoothDevice host, byte type, byte id, byte[] data) {
        return hid.replyReport(host, type, id, data);
    }

    /** Tells the host the report it asked for does not exist. */
    public static boolean replyError(BluetoothHidDevice hid, BluetoothDevice host) {
        return hid.reportError(host, BluetoothHidDevice.ERROR_RSP_INVALID_RPT_ID);
    }

    /** API 28 window cutout mode (1 short edges, 3 always). */
    public static void setCutoutMode(android.view.WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
