package unnamed;

import android.view.KeyEvent;

import java.util.Arrays;

/**
 * Builds the BLE mouse (report 6: buttons, dx, dy, wheel) and keyboard (report 7: modifiers,
 * reserved, six keys) reports and hands them to the sender as (report id, bytes); the sender
 * answers whether the report was queued. What is held is remembered so reset can release it.
 */
public final class PointerInput {
    /** Android key code to HID keyboard usage (page 7); 0 means the key is not forwarded. */
    public static final int[] USAGES = new int[256];

    public final InputType kind;
    public final Invoker sender;
    public final byte[] keys = new byte[8];
    public int buttons;

    static {
        for (int i = 0; i < 26; i++) USAGES[KeyEvent.KEYCODE_A + i] = 0x04 + i;
        for (int i = 0; i < 9; i++) USAGES[KeyEvent.KEYCODE_1 + i] = 0x1E + i;
        for (int i = 0; i < 12; i++) USAGES[KeyEvent.KEYCODE_F1 + i] = 0x3A + i;
        for (int i = 0; i < 9; i++) USAGES[KeyEvent.KEYCODE_NUMPAD_1 + i] = 0x59 + i;
        int[] pairs = {KeyEvent.KEYCODE_0, 0x27, KeyEvent.KEYCODE_ENTER, 0x28, KeyEvent.KEYCODE_DPAD_CENTER, 0x28,
            KeyEvent.KEYCODE_ESCAPE, 0x29, KeyEvent.KEYCODE_DEL, 0x2A, KeyEvent.KEYCODE_TAB, 0x2B,
            KeyEvent.KEYCODE_SPACE, 0x2C, KeyEvent.KEYCODE_MINUS, 0x2D, KeyEvent.KEYCODE_EQUALS, 0x2E,
            KeyEvent.KEYCODE_LEFT_BRACKET, 0x2F, KeyEvent.KEYCODE_RIGHT_BRACKET, 0x30, KeyEvent.KEYCODE_BACKSLASH, 0x31,
            KeyEvent.KEYCODE_SEMICOLON, 0x33, KeyEvent.KEYCODE_APOSTROPHE, 0x34, KeyEvent.KEYCODE_GRAVE, 0x35,
            KeyEvent.KEYCODE_COMMA, 0x36, KeyEvent.KEYCODE_PERIOD, 0x37, KeyEvent.KEYCODE_SLASH, 0x38,
            KeyEvent.KEYCODE_CAPS_LOCK, 0x39, KeyEvent.KEYCODE_SYSRQ, 0x46, KeyEvent.KEYCODE_SCROLL_LOCK, 0x47,
            KeyEvent.KEYCODE_BREAK, 0x48, KeyEvent.KEYCODE_INSERT, 0x49, KeyEvent.KEYCODE_MOVE_HOME, 0x4A,
            KeyEvent.KEYCODE_PAGE_UP, 0x4B, KeyEvent.KEYCODE_FORWARD_DEL, 0x4C, KeyEvent.KEYCODE_MOVE_END, 0x4D,
            KeyEvent.KEYCODE_PAGE_DOWN, 0x4E, KeyEvent.KEYCODE_DPAD_RIGHT, 0x4F, KeyEvent.KEYCODE_DPAD_LEFT, 0x50,
            KeyEvent.KEYCODE_DPAD_DOWN, 0x51, KeyEvent.KEYCODE_DPAD_UP, 0x52, KeyEvent.KEYCODE_NUM_LOCK, 0x53,
            KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0x54, KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0x55,
            KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0x56, KeyEvent.KEYCODE_NUMPAD_ADD, 0x57,
            KeyEvent.KEYCODE_NUMPAD_ENTER, 0x58, KeyEvent.KEYCODE_NUMPAD_0, 0x62, KeyEvent.KEYCODE_NUMPAD_DOT, 0x63,
            KeyEvent.KEYCODE_CTRL_LEFT, 0xE0, KeyEvent.KEYCODE_SHIFT_LEFT, 0xE1, KeyEvent.KEYCODE_ALT_LEFT, 0xE2,
            KeyEvent.KEYCODE_META_LEFT, 0xE3, KeyEvent.KEYCODE_CTRL_RIGHT, 0xE4, KeyEvent.KEYCODE_SHIFT_RIGHT, 0xE5,
            KeyEvent.KEYCODE_ALT_RIGHT, 0xE6, KeyEvent.KEYCODE_META_RIGHT, 0xE7};
        for (int i = 0; i < pairs.length; i += 2) USAGES[pairs[i]] = pairs[i + 1];
    }

    public PointerInput(InputType kind, Invoker sender) {
        this.kind = kind;
        this.sender = sender;
    }

    /**
     * Sends a relative move with the button bits (primary, secondary, tertiary). A delta beyond one
     * report's -127..127 goes out as several reports; false as soon as one is refused.
     */
    public boolean report(int dx, int dy, int buttons, int wheel) {
        do {
            int x = Math.max(-127, Math.min(127, dx));
            int y = Math.max(-127, Math.min(127, dy));
            int w = Math.max(-127, Math.min(127, wheel));
            if (!send(6, new byte[]{(byte) (buttons & 7), (byte) x, (byte) y, (byte) w})) {
                return false;
            }
            this.buttons = buttons & 7;
            dx -= x;
            dy -= y;
            wheel -= w;
        } while (dx != 0 || dy != 0 || wheel != 0);
        return true;
    }

    /**
     * Presses or releases the key's usage in the keyboard report. False for keys without a usage
     * and for refused reports, so the caller can leave those keys to the system. A seventh key
     * held at once is dropped, as boot keyboards do.
     */
    public boolean sendKey(KeyEvent event) {
        int code = event.getKeyCode();
        int usage = code >= 0 && code < USAGES.length ? USAGES[code] : 0;
        int action = event.getAction();
        if (usage == 0 || action != KeyEvent.ACTION_DOWN && action != KeyEvent.ACTION_UP) {
            return false;
        }
        boolean down = action == KeyEvent.ACTION_DOWN;
        byte[] next = keys.clone();
        if (usage >= 0xE0) {
            int bit = 1 << (usage - 0xE0);
            next[0] = (byte) (down ? next[0] | bit : next[0] & ~bit);
        } else {
            int slot = 2;
            while (slot < 8 && (next[slot] & 0xFF) != usage) slot++;
            if (!down && slot < 8) {
                System.arraycopy(next, slot + 1, next, slot, 7 - slot);
                next[7] = 0;
            } else if (down && slot == 8) {
                for (slot = 2; slot < 8 && next[slot] != 0; slot++) {
                }
                if (slot < 8) next[slot] = (byte) usage;
            }
        }
        // A repeat or an already released key changes nothing and is still consumed.
        if (Arrays.equals(next, keys)) {
            return true;
        }
        if (!send(7, next)) {
            return false;
        }
        System.arraycopy(next, 0, keys, 0, 8);
        return true;
    }

    /** Forgets every held key and button, sending the neutral report for what was held. */
    public void reset() {
        boolean keysHeld = !Arrays.equals(keys, new byte[8]);
        int held = buttons;
        Arrays.fill(keys, (byte) 0);
        buttons = 0;
        if (keysHeld) send(7, new byte[8]);
        if (held != 0) send(6, new byte[4]);
    }

    private boolean send(int id, byte[] data) {
        return (Boolean) sender.invoke(id, data);
    }
}
