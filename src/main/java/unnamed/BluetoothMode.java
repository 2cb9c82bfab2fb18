package unnamed;

import com.qiyi.video.cn.R;

/**
 * What the receiver presents itself as to an AirPlay sender over BLE HID; stored by name under
 * receiver_hid/airplay_mode. The dialog lists the modes in this order.
 */
public enum BluetoothMode {
    GAMEPAD(InputType.GAMEPAD, R.string.tv_bluetooth_mode_gamepad),
    POINTER(InputType.POINTER, R.string.tv_bluetooth_mode_pointer),
    MOUSE(InputType.MOUSE, R.string.tv_bluetooth_mode_mouse),
    KEYBOARD(InputType.KEYBOARD, R.string.tv_bluetooth_mode_keyboard);

    public final InputType deviceType;
    public final int labelRes;

    BluetoothMode(InputType deviceType, int labelRes) {
        this.deviceType = deviceType;
        this.labelRes = labelRes;
    }
}
