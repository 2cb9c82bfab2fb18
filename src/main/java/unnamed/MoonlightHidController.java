/*
 * Forwards Android key events to a Bluetooth Classic composite HID device. start creates that
 * device once, on API 28 or later and only when BluetoothSupport allows it, aimed at a target
 * string saved in shared preferences. startSession publishes the device in activeHid, and
 * onKeyEvent forwards input only while activeHid is set. Non-gamepad keys go to TouchInput, while
 * gamepad buttons update its button mask and send a gamepad report. stopSession releases held
 * input and clears activeHid, and close ends the session before closing the device and invoking
 * the connection callback.
 */
package unnamed;

import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;

import com.nortevo.arctrl.receiver.ReceiverApplication;

import java.util.Collections;
import java.util.LinkedHashMap;

public final class MoonlightHidController implements AutoCloseable {
    public final ReceiverApplication context;
    public final DispatchTask6 connection;
    /**
     * Cleared whenever a session ends.
     */
    public final LinkedHashMap pressedKeys;
    /**
     * Holds the button mask and hat state that onKeyEvent updates for gamepad keys.
     */
    public final TouchInput touchInput;
    public BluetoothHidClassicDevice compositeHid;
    /**
     * Non-null only between startSession and stopSession; volatile so reads from other threads see
     * each update.
     */
    public volatile BluetoothHidClassicDevice activeHid;
    public volatile boolean active;

    public MoonlightHidController(ReceiverApplication context, DispatchTask6 connection) {
        this.context = context;
        this.connection = connection;
        this.pressedKeys = new LinkedHashMap();
        this.touchInput = new TouchInput(TouchMode.MULTITOUCH, new DispatchTask2(5, this));
    }

    @Override
    public final void close() {
        // Ends any active session first, so held input is released while the device is still open.
        stopSession();
        BluetoothHidClassicDevice device = this.compositeHid;
        if (device != null) {
            device.close();
        }
        this.compositeHid = null;
        // Invokes the connection callback once the device is gone, as start does after creating
        // one.
        this.connection.invoke();
    }

    /**
     * Starts forwarding input to the composite device; the stream screen calls this when it takes
     * the controller.
     */
    public final void startSession() {
        this.activeHid = this.compositeHid;
        this.active = true;
        Log.i("MoonlightHidController", "Moonlight HID session started");
    }

    public final void stopSession() {
        // Returns early when no session is running, so a second call, or a close with no session,
        // sends nothing.
        if (!this.active) {
            return;
        }
        this.active = false;
        this.pressedKeys.clear();
        this.touchInput.reset();
        BluetoothHidClassicDevice device = this.compositeHid;
        if (device != null) {
            // touchInput.reset released keys and buttons; an empty state diff lifts every touch
            // contact, so the host is not left holding input down.
            device.sendStateDiff(Collections.emptyMap());
        }
        this.activeHid = null;
        Log.i("MoonlightHidController", "Moonlight HID session ended");
    }

    public final boolean onKeyEvent(KeyEvent event) {
        // 0x400 is KeyEvent.FLAG_FALLBACK; fallback events are reported as handled and are not
        // forwarded.
        if ((event.getFlags() & 0x400) != 0) {
            return true;
        }
        // Outside a session, and for volume up (24), volume down (25) and menu (82), returns false
        // so Android handles the key itself.
        if (this.activeHid == null || event.getKeyCode() == 24 || event.getKeyCode() == 25 || event.getKeyCode() == 82) {
            return false;
        }
        // Non-gamepad keys go to TouchInput, and its result becomes the return value.
        if (!BluetoothSupport.isGamepadEvent(event)) {
            return this.touchInput.handle(event);
        }
        // Gamepad events are consumed (true is returned) even when mapGamepadButton gives null or
        // the switch has no bit for the key.
        if (BluetoothSupport.mapGamepadButton(event.getKeyCode()) != null) {
            TouchInput input = this.touchInput;
            Integer buttonBit;
            // Gamepad key codes to HID button bits
            switch (event.getKeyCode()) {
                // Codes 96 to 110 are Android's BUTTON_A, B, C, X, Y, Z, L1, R1, L2, R2, THUMBL,
                // THUMBR, START, SELECT and MODE in order; C (98) and Z (101) get no bit.
                case 96:
                    buttonBit = 1;
                    break;
                case 97:
                    buttonBit = 2;
                    break;
                case 99:
                    buttonBit = 4;
                    break;
                case 100:
                    buttonBit = 8;
                    break;
                case 102:
                    buttonBit = 16;
                    break;
                case 103:
                    buttonBit = 32;
                    break;
                case 104:
                    buttonBit = 64;
                    break;
                case 105:
                    buttonBit = 128;
                    break;
                case 106:
                    buttonBit = 2048;
                    break;
                case 107:
                    buttonBit = 4096;
                    break;
                case 108:
                    buttonBit = 512;
                    break;
                case 109:
                    buttonBit = 256;
                    break;
                case 110:
                    buttonBit = 1024;
                    break;
                default:
                    buttonBit = null;
                    break;
            }
            if (buttonBit != null) {
                int bit = buttonBit;
                int buttons = input.buttons;
                int updated;
                // Action 0 is ACTION_DOWN and sets the bit, and any other action clears it. For
                // example, pressing A while B is held turns buttons 2 into 3, and releasing A
                // turns 3 back into 2 through ~1 & 3; the current hat value is resent with the new
                // mask.
                if (event.getAction() == 0) {
                    updated = buttons | bit;
                } else {
                    updated = ~bit & buttons;
                }
                input.buttons = updated;
                input.sendGamepadReport(updated, input.hat);
            }
        }
        return true;
    }

    public final void start() {
        // Android's Bluetooth HID device profile API is available only from API level 28.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        ReceiverApplication receiverApplication = this.context;
        // The compositeHid check turns repeated start calls into no-ops once a device exists.
        if (BluetoothSupport.canUseBluetoothHid(receiverApplication) && this.compositeHid == null) {
            // Mode 0 is MODE_PRIVATE; a missing "moonlight-target" entry gives null, which is
            // passed on to the device and logged as "waiting".
            String string = receiverApplication.getSharedPreferences("receiver_hid", 0).getString("moonlight-target", null);
            DispatchFunction stateListener = new DispatchFunction(7, this);
            DispatchTask6 errorListener = this.connection;
            this.compositeHid = new BluetoothHidClassicDevice(receiverApplication, string, HidProfiles.COMPOSITE, stateListener, errorListener);
            Log.i("MoonlightHidController", "Classic composite HID started target=".concat(string == null ? "waiting" : string));
            errorListener.invoke();
        }
    }
}
