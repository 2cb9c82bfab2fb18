package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/** Typed Parcelable extras (API 33+), kept apart so older releases never link them. */
public final class IntentExtras {
    private IntentExtras() {
    }

    public static BluetoothDevice getBluetoothDevice(Intent intent) {
        return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
    }
}
