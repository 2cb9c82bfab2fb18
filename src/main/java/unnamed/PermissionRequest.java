package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

/**
 * Asks the user for USB access to a device (kind 10) or an accessory (kind 11); the answer comes
 * back as the waiter's permission broadcast.
 */
public final class PermissionRequest implements Runnable {
    public final UsbManager usbManager;
    public final Object target;
    public final UsbPermissionWaiter waiter;
    public final int kind;

    public PermissionRequest(UsbManager usbManager, Object target, UsbPermissionWaiter waiter, int kind) {
        this.usbManager = usbManager;
        this.target = target;
        this.waiter = waiter;
        this.kind = kind;
    }

    @Override
    public void run() {
        Intent intent = new Intent(waiter.permissionAction).setPackage(waiter.context.getPackageName());
        // UsbManager adds its extras to the intent, so it must stay mutable where that is a flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        PendingIntent pending = PendingIntent.getBroadcast(waiter.context, kind, intent, flags);
        if (kind == 11) {
            usbManager.requestPermission((UsbAccessory) target, pending);
        } else {
            usbManager.requestPermission((UsbDevice) target, pending);
        }
    }
}
