package unnamed;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.util.Log;

/** Logs the outcome of the BLE HID advertising; a failure leaves the device unreachable until restarted. */
public final class BleHidAdvertiseCallback extends AdvertiseCallback {
    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        Log.i("BleHidDevice", "HID advertising started");
    }

    @Override
    public void onStartFailure(int errorCode) {
        Log.w("BleHidDevice", "HID advertising failed: " + errorCode);
    }
}
