package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

/** Static helpers shared across the app. */
public final class CloseUtils {
    private CloseUtils() {
    }

    /**
     * Registers for system broadcasts. From API 33 a dynamic receiver must say whether other apps
     * may reach it; these only listen to the system, so they are not exported.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Decodes one EA varint (big-endian 7-bit groups, high bit set on every byte but the last, at
     * most 4 bytes) from data[offset..limit). Returns (value << 8) | byte count, -1 when the bytes
     * end first, or -2 when 4 bytes carry no final byte.
     */
    public static long decodeVarint(int offset, int limit, byte[] data) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            if (offset + i >= limit) {
                return -1L;
            }
            int b = data[offset + i] & 0xFF;
            value = (value << 7) | (b & 0x7F);
            if ((b & 0x80) == 0) {
                return (value << 8) | (i + 1);
            }
        }
        return -2L;
    }

    /** Closes after a failure without hiding it: a close failure is added as suppressed. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) return;
        if (cause == null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw CloseUtils.<RuntimeException>sneaky(e);
            }
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }

    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        closeFinally(closeable, cause);
    }

    /** Compares two macs in time that does not depend on where they differ. */
    public static boolean areEqual(byte[] a, byte[] b) {
        return MessageDigest.isEqual(a, b);
    }

    public static byte[] copyBytes(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** A copy with the bytes in reverse order. */
    public static byte[] reversed(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) out[i] = data[data.length - 1 - i];
        return out;
    }

    /** root/names...; with create set, the parent folders are made first. */
    public static File cacheFile(boolean create, File root, String... names) {
        File file = root;
        for (String name : names) file = new File(file, name);
        if (create) file.getParentFile().mkdirs();
        return file;
    }

    /** Opens the page in the browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The real panel size a TV reports through its display-size property ("3840x2160") when the
     * UI runs at a lower mode; null when there is none.
     */
    public static Point getDisplaySize(Context context, Display display) {
        if (display.getDisplayId() != Display.DEFAULT_DISPLAY
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            return null;
        }
        String value = systemProperty(Build.VERSION.SDK_INT < 28 ? "sys.display-size" : "vendor.display-size");
        if (value == null) return null;
        String[] parts = value.trim().split("x", -1);
        try {
            if (parts.length == 2) {
                int width = Integer.parseInt(parts[0]);
                int height = Integer.parseInt(parts[1]);
                if (width > 0 && height > 0) return new Point(width, height);
            }
        } catch (NumberFormatException ignored) {
            // not a size
        }
        return null;
    }

    /** A copy of the array, or null for null. */
    public static byte[] cloneBytes(byte[] data) {
        return data == null ? null : data.clone();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String systemProperty(String name) {
        try {
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
            return value == null || ((String) value).isEmpty() ? null : (String) value;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The address to reach a host at: the active one, else manual, local, remote, IPv6. */
    public static Address addressOf(PeerInfo computer) {
        if (computer.activeAddress != null) return computer.activeAddress;
        if (computer.manualAddress != null) return computer.manualAddress;
        if (computer.localAddress != null) return computer.localAddress;
        return computer.remoteAddress != null ? computer.remoteAddress : computer.ipv6Address;
    }

    /** The vsync on clock's grid (period ns apart) nearest to time; time itself while no grid is known. */
    public static long alignToPeriod(RefreshClock clock, long period, long time) {
        long base = clock.lastFrameNanos;
        if (period <= 0L || base == 0L) return time;
        return base + Math.floorDiv(time - base + period / 2, period) * period;
    }
}
