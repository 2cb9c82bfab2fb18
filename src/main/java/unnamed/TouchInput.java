package unnamed;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import java.util.LinkedHashSet;

/**
 * Keyboard and gamepad state of the composite HID device. Each change goes out through the sink
 * as one report: gamepad report 5 {buttons LE16, hat}, keyboard report 7 {modifiers, 0, six keys}.
 */
public final class TouchInput {
    /** Hat value for "no direction". */
    public static final int HAT_CENTERED = 8;

    public final TouchMode mode;
    public final DispatchTask2 sink;
    /** Gamepad button bits as MoonlightHidController maps them. */
    public int buttons;
    public int hat = HAT_CENTERED;
    /** Keyboard modifier bits (left ctrl, shift, alt, meta, then right ones). */
    public int modifiers;
    /** HID usages of the keys held, oldest first; a boot keyboard report carries six. */
    public final LinkedHashSet<Integer> keys = new LinkedHashSet<>();

    public TouchInput(TouchMode mode, DispatchTask2 sink) {
        this.mode = mode;
        this.sink = sink;
    }

    /** Sends a key press or release; false for keys with no HID usage, so the system handles them. */
    public boolean handle(KeyEvent event) {
        int modifier = modifierBit(event.getKeyCode());
        int usage = keyUsage(event.getKeyCode());
        if (modifier == 0 && usage == 0) {
            return false;
        }
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean changed;
        if (modifier != 0) {
            int updated = down ? modifiers | modifier : modifiers & ~modifier;
            changed = updated != modifiers;
            modifiers = updated;
        } else {
            changed = down ? keys.add(usage) : keys.remove(usage);
        }
        if (changed) {
            sendKeyboardReport();
        }
        return true;
    }

    public void sendGamepadReport(int buttons, int hat) {
        sink.invoke(5, new byte[]{(byte) buttons, (byte) (buttons >> 8), (byte) hat});
    }

    private void sendKeyboardReport() {
        byte[] report = new byte[8];
        report[0] = (byte) modifiers;
        int index = 2;
        for (int usage : keys) {
            if (index == report.length) {
                break;
            }
            report[index++] = (byte) usage;
        }
        sink.invoke(7, report);
    }

    /** Releases every key and button that is down. */
    public void reset() {
        if (modifiers != 0 || !keys.isEmpty()) {
            modifiers = 0;
            keys.clear();
            sendKeyboardReport();
        }
        if (buttons != 0 || hat != HAT_CENTERED) {
            buttons = 0;
            hat = HAT_CENTERED;
            sendGamepadReport(buttons, hat);
        }
    }

    private static int modifierBit(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_LEFT: return 0x01;
            case KeyEvent.KEYCODE_SHIFT_LEFT: return 0x02;
            case KeyEvent.KEYCODE_ALT_LEFT: return 0x04;
            case KeyEvent.KEYCODE_META_LEFT: return 0x08;
            case KeyEvent.KEYCODE_CTRL_RIGHT: return 0x10;
            case KeyEvent.KEYCODE_SHIFT_RIGHT: return 0x20;
            case KeyEvent.KEYCODE_ALT_RIGHT: return 0x40;
            case KeyEvent.KEYCODE_META_RIGHT: return 0x80;
            default: return 0;
        }
    }

    private static final SparseIntArray USAGES = new SparseIntArray();

    static {
        for (int i = 0; i < 26; i++) {
            USAGES.put(KeyEvent.KEYCODE_A + i, 0x04 + i);
        }
        for (int i = 0; i < 9; i++) {
            USAGES.put(KeyEvent.KEYCODE_1 + i, 0x1E + i);
            USAGES.put(KeyEvent.KEYCODE_NUMPAD_1 + i, 0x59 + i);
        }
        for (int i = 0; i < 12; i++) {
            USAGES.put(KeyEvent.KEYCODE_F1 + i, 0x3A + i);
        }
        int[] pairs = {
            KeyEvent.KEYCODE_0, 0x27, KeyEvent.KEYCODE_ENTER, 0x28, KeyEvent.KEYCODE_DPAD_CENTER, 0x28,
            KeyEvent.KEYCODE_ESCAPE, 0x29, KeyEvent.KEYCODE_DEL, 0x2A, KeyEvent.KEYCODE_TAB, 0x2B,
            KeyEvent.KEYCODE_SPACE, 0x2C, KeyEvent.KEYCODE_MINUS, 0x2D, KeyEvent.KEYCODE_EQUALS, 0x2E,
            KeyEvent.KEYCODE_LEFT_BRACKET, 0x2F, KeyEvent.KEYCODE_RIGHT_BRACKET, 0x30,
            KeyEvent.KEYCODE_BACKSLASH, 0x31, KeyEvent.KEYCODE_SEMICOLON, 0x33,
            KeyEvent.KEYCODE_APOSTROPHE, 0x34, KeyEvent.KEYCODE_GRAVE, 0x35, KeyEvent.KEYCODE_COMMA, 0x36,
            KeyEvent.KEYCODE_PERIOD, 0x37, KeyEvent.KEYCODE_SLASH, 0x38, KeyEvent.KEYCODE_CAPS_LOCK, 0x39,
            KeyEvent.KEYCODE_SYSRQ, 0x46, KeyEvent.KEYCODE_SCROLL_LOCK, 0x47, KeyEvent.KEYCODE_BREAK, 0x48,
            KeyEvent.KEYCODE_INSERT, 0x49, KeyEvent.KEYCODE_MOVE_HOME, 0x4A, KeyEvent.KEYCODE_PAGE_UP, 0x4B,
            KeyEvent.KEYCODE_FORWARD_DEL, 0x4C, KeyEvent.KEYCODE_MOVE_END, 0x4D,
            KeyEvent.KEYCODE_PAGE_DOWN, 0x4E, KeyEvent.KEYCODE_DPAD_RIGHT, 0x4F,
            KeyEvent.KEYCODE_DPAD_LEFT, 0x50, KeyEvent.KEYCODE_DPAD_DOWN, 0x51, KeyEvent.KEYCODE_DPAD_UP, 0x52,
            KeyEvent.KEYCODE_NUM_LOCK, 0x53, KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0x54,
            KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0x55, KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0x56,
            KeyEvent.KEYCODE_NUMPAD_ADD, 0x57, KeyEvent.KEYCODE_NUMPAD_ENTER, 0x58,
            KeyEvent.KEYCODE_NUMPAD_0, 0x62, KeyEvent.KEYCODE_NUMPAD_DOT, 0x63,
        };
        for (int i = 0; i < pairs.length; i += 2) {
            USAGES.put(pairs[i], pairs[i + 1]);
        }
    }

    /** The HID keyboard usage of an Android key code, 0 when it has none. */
    public static int keyUsage(int keyCode) {
        return USAGES.get(keyCode);
    }
}
