package unnamed;

import android.hardware.usb.UsbDevice;

/** A USB game controller the USB controller service has taken. */
public class DriverDevice {
    public final UsbDevice device;

    public DriverDevice(UsbDevice device) {
        this.device = device;
    }
}
