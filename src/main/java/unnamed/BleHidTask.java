/*
 * A Runnable that runs one action on a BleHidDevice, chosen by the action code fixed at
 * construction. Codes 0, 2 and 4 push a Boolean into connectStore, code 1 restarts advertising,
 * and every other code invokes inputSource. Cases 0, 1 and 2 read the device's gattServer,
 * connectedDevice, advertiser and enabled state at the moment the task runs.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.util.Log;

import java.util.Collection;
import java.util.Iterator;

public final class BleHidTask implements Runnable {
    public final BleHidDevice hidDevice;
    public final int action;

    public BleHidTask(BleHidDevice hidDevice, int action) {
        this.action = action;
        this.hidDevice = hidDevice;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                BleHidDevice device = this.hidDevice;
                // Acts only while a GATT server exists and no host is connected; when the checks
                // pass it logs a warning and pushes TRUE into connectStore.
                if (device.gattServer != null && device.connectedDevice == null) {
                    // Unless suspended, only report when one of the known hosts is bonded.
                    if (!device.suspended) {
                        Collection sessions = device.sessions.values();
                        if (sessions.isEmpty()) {
                            return;
                        }
                        Iterator it = sessions.iterator();
                        // Each session value is cast to BluetoothDevice. The loop stops at the
                        // first bonded one, and running out of sessions returns without pushing
                        // anything.
                        do {
                            if (!it.hasNext()) {
                                return;
                            }
                        } while (!device.isBonded((BluetoothDevice) it.next()));
                    }
                    Log.w("BleHidDevice", "Bonded HID host needs to reconnect");
                    device.connectStore.apply(Boolean.TRUE);
                }
                return;
            }
            case 1: {
                BleHidDevice device = this.hidDevice;
                BluetoothLeAdvertiser advertiser = device.advertiser;
                if (advertiser != null && device.gattServer != null && device.enabled) {
                    // Stopping with the same callback before calling startAdvertising makes this a
                    // restart. It needs an advertiser, a GATT server and the enabled flag all
                    // present.
                    advertiser.stopAdvertising(device.advertiseCallback);
                    device.startAdvertising();
                    Log.i("BleHidDevice", "HID service advertising restarted");
                }
                return;
            }
            case 2: {
                BleHidDevice device = this.hidDevice;
                // Pushes FALSE only while a GATT server exists and a host is connected.
                if (device.gattServer != null && device.connectedDevice != null) {
                    device.connectStore.apply(Boolean.FALSE);
                }
                return;
            }
            case 3: {
                this.hidDevice.inputSource.invoke();
                return;
            }
            case 4: {
                BleHidDevice device = this.hidDevice;
                int[] reportIds = BleHidDevice.reportIds;
                // Unlike case 2, this pushes FALSE with no server or connection check.
                device.connectStore.apply(Boolean.FALSE);
                return;
            }
            case 5: {
                this.hidDevice.inputSource.invoke();
                return;
            }
            case 6: {
                this.hidDevice.inputSource.invoke();
                return;
            }
            default: {
                // Codes 3, 5 and 6 and any unlisted value all do the same thing: invoke
                // inputSource.
                this.hidDevice.inputSource.invoke();
                return;
            }
        }
    }
}
