package unnamed;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.widget.Toast;

import com.limelight.binding.input.driver.UsbDriverService;

/**
 * A step posted to the UI thread: kind 9 shows a quit result, kind 13 hands a newly attached USB
 * device to the driver service.
 */
public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public UiRunnable(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 9:
                Toast.makeText((Activity) ((SessionTask) owner).extras, (String) arg, Toast.LENGTH_LONG).show();
                return;
            default:
                ((UsbDriverService) ((DeviceEventReceiver) owner).target).handleDevice((UsbDevice) arg);
        }
    }
}
