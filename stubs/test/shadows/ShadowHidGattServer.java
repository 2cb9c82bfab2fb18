// Robolectric stand-in for the Bluetooth stack under the BLE HID server: confirms each added service as the stack does and records every notification the host receives.
package shadows;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;

@Implements(BluetoothGattServer.class)
public class ShadowHidGattServer extends ShadowBluetoothGattServer {
    /** One entry per notification, in order: the characteristic and the bytes sent. */
    public final List<Object[]> notifications = Collections.synchronizedList(new ArrayList<>());
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected boolean addService(BluetoothGattService service) {
        boolean added = super.addService(service);
        // The stack answers each addService later, on the callback, with status 0 (success).
        main.post(() -> getGattServerCallback().onServiceAdded(0, service));
        return added;
    }

    /** API 33+ form; 0 is BluetoothStatusCodes.SUCCESS, and delivery is then confirmed. */
    @Implementation(minSdk = 33)
    protected int notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
            boolean confirm, byte[] value) {
        notifications.add(new Object[]{characteristic, value.clone()});
        main.post(() -> getGattServerCallback().onNotificationSent(device, 0));
        return 0;
    }
}
