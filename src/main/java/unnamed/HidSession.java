package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.limelight.nvstream.jni.MoonBridge;

/**
 * The stream screen's game-controller handler. While a controller drives the mouse, its repeat
 * task (TaskDispatcher(6)) turns stick deflection into mouse moves and scrolls every 50 ms.
 */
public final class HidSession {
    public final StreamSettings config;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public HidSession(StreamSettings config) {
        this.config = config;
    }

    /** Moves the mouse by a stick's deflection, up to 16 pixels a tick; stick up is mouse up. */
    public static void sendPrimary(HidSession session, short x, short y) {
        short dx = (short) (x / 2048);
        short dy = (short) (-y / 2048);
        if (dx != 0 || dy != 0) {
            MoonBridge.sendMouseMove(dx, dy);
        }
    }

    /** Scrolls by a stick's vertical deflection, up to about one wheel notch (120) a tick. */
    public static void sendSecondary(HidSession session, short x, short y) {
        short amount = (short) (y / 256);
        if (amount != 0) {
            MoonBridge.sendMouseHighResScroll(amount);
        }
    }
}
