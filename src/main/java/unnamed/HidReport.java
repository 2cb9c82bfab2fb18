package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One input report of the BLE HID device: its id, the neutral value that also fixes its length,
 * the value last sent, and its own Report characteristic (read + notify, encrypted read).
 */
public final class HidReport {
    public final int id;
    public final byte[] defaultValue;
    public volatile byte[] currentValue;
    public final BluetoothGattCharacteristic characteristic;

    public HidReport(int id, byte[] defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.currentValue = defaultValue;
        // 18 = PROPERTY_READ (2) + PROPERTY_NOTIFY (16); 2 = PERMISSION_READ_ENCRYPTED.
        this.characteristic = new BluetoothGattCharacteristic(BleHidDevice.reportUuid, 18, 2);
    }
}
