/*
 * Receives the HID Device profile proxy from the Bluetooth adapter and hands it to a
 * BluetoothHidClassicDevice. When the owner is already closed, the proxy is closed again at once.
 * Otherwise the proxy is stored, and if the owner is neither auto-connecting nor registered, the
 * app is registered with an SDP record built from the device name and descriptor. A disconnect
 * clears both flags, cancels any pending reconnect, resets state and drops the proxy.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import java.util.Objects;

public final class HidProfileListener
implements BluetoothProfile.ServiceListener {
    public final BluetoothHidClassicDevice owner;

    public HidProfileListener(BluetoothHidClassicDevice bluetoothHidClassicDevice) {
        this.owner = bluetoothHidClassicDevice;
    }

    @Override
    public final void onServiceConnected(int n, BluetoothProfile bluetoothProfile) {
        Objects.requireNonNull(bluetoothProfile, "proxy");
        Log.i("ClassicHidDevice", "HID profile service connected");
        BluetoothHidDevice hidDevice = (BluetoothHidDevice)bluetoothProfile;
        BluetoothHidClassicDevice bluetoothHidClassicDevice = this.owner;
        // closed is read once, so the close-or-register decision uses a single consistent value.
        boolean bl = bluetoothHidClassicDevice.closed;
        if (bl) {
            BluetoothAdapter adapter = bluetoothHidClassicDevice.bluetoothAdapter;
            if (adapter != null) {
                adapter.closeProfileProxy(n, hidDevice);
            }
        } else {
            bluetoothHidClassicDevice.hidDevice = hidDevice;
            // Registration happens only while registered is false; a disconnect clears that flag,
            // so the next service connection registers again.
            if (hidDevice != null && !bl && !bluetoothHidClassicDevice.autoConnect && !bluetoothHidClassicDevice.registered) {
                HidHelper.prepare();
                String string = bluetoothHidClassicDevice.deviceName;
                byte[] byArray = bluetoothHidClassicDevice.descriptor;
                if (byArray == null) {
                    // A null custom descriptor falls back to the default HID descriptor.
                    byArray = HidDescriptors.DEFAULT_DESCRIPTOR;
                }
                boolean bl2 = HidHelper.registerApp(hidDevice, HidHelper.buildSdp(string, byArray), new TaskExecutor(2, bluetoothHidClassicDevice), (BluetoothHidDevice.Callback)bluetoothHidClassicDevice.profileListener);
                // Stores whether the request was accepted; false leaves the owner eligible to
                // retry on the next connection.
                bluetoothHidClassicDevice.registered = bl2;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("HID registration request accepted=");
                stringBuilder.append(bl2);
                Log.i("ClassicHidDevice", stringBuilder.toString());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(int n) {
        this.owner.autoConnect = false;
        this.owner.registered = false;
        // The pending reconnect is removed so it cannot run after the proxy is gone.
        this.owner.handler.removeCallbacks(this.owner.reconnectTask);
        this.owner.resetState(false);
        this.owner.hidDevice = null;
    }
}
