package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The glasses debug trail: each line goes to logcat and, once init has named the app, to
 * diagnostics/glasses-debug.log, so a failed session can be read back after the fact.
 */
public final class DebugNotifier {
    public static final DebugNotifier INSTANCE = new DebugNotifier();
    public static final Object lock = new Object();
    public static File file;

    private DebugNotifier() {
    }

    public static void init(Context context) {
        synchronized (lock) {
            if (file == null) {
                file = new File(Logger2.getDiagnosticsDir(context.getApplicationContext()), "glasses-debug.log");
            }
        }
    }

    public static void log(String message) {
        Log.i("ArGlass/Debug", message);
        synchronized (lock) {
            if (file == null) {
                return;
            }
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(System.currentTimeMillis() + " " + message + "\n");
            } catch (IOException e) {
                Log.w("ArGlass/Debug", "Cannot write " + file, e);
            }
        }
    }

    /** A line the user-facing diagnostics should show, such as a startup failure. */
    public static void show(Context context, String message) {
        init(context);
        log(message);
    }

    /** Starts a fresh trail for a new session start. */
    public static void reset(Context context) {
        init(context);
        synchronized (lock) {
            file.delete();
        }
    }

    public static void notifyPermission(UsbDevice device, boolean requested, boolean granted) {
        log("usb permission request=" + requested + " granted=" + granted + " " + describe(device));
    }

    public static void logPermission(UsbDevice device, boolean requested, boolean granted) {
        log("usb permission result request=" + requested + " granted=" + granted + " " + describe(device));
    }

    private static String describe(UsbDevice device) {
        return "device=" + device.getDeviceName() + " vid=0x" + Integer.toHexString(device.getVendorId())
                + " pid=0x" + Integer.toHexString(device.getProductId());
    }
}
