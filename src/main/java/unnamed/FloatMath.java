package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;

/** Static helpers shared across the app; API-level specific calls live here. */
public final class FloatMath {
    private FloatMath() {
    }

    /** API 33 notification with the value passed in; returns the BluetoothStatusCodes status. */
    public static int notifyChanged(BluetoothGattServer server, BluetoothDevice device,
                                    BluetoothGattCharacteristic characteristic, byte[] value) {
        return server.notifyCharacteristicChanged(device, characteristic, false, value);
    }

    /** API 33 back handling of the player window. */
    public static void registerBackCallback(android.window.OnBackInvokedDispatcher dispatcher,
                                            BackInvokeCallback callback) {
        dispatcher.registerOnBackInvokedCallback(android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    /** API 33 back handling of the player's Presentation (a dialog window). */
    public static void registerDialogBackCallback(android.window.OnBackInvokedDispatcher dispatcher,
                                                  BackInvokeCallback callback) {
        dispatcher.registerOnBackInvokedCallback(android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    /** value times factor. */
    public static float scale(float value, float factor) {
        return value * factor;
    }

    public static float toNdcX(float value, float factor) {
        return value * factor;
    }

    public static float toNdcY(float value, float factor) {
        return value * factor;
    }
}
