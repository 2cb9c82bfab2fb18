// Stand-in for the bundled game-stream client's USB controller service (the client itself is another product).
package com.limelight.binding.input.driver;

import android.app.Service;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import java.util.ArrayList;

import unnamed.ControllerHandler;
import unnamed.DeviceEventReceiver;
import unnamed.DriverDevice;
import unnamed.StreamSettings;
import unnamed.UsbController;
import unnamed.UsbDriverBinder;
import unnamed.UsbStateListener;

/** Holds the USB game controllers attached for the stream; the stand-in has no controller drivers. */
public class UsbDriverService extends Service {
    /** Told about USB permission prompts; null when no stream listens. */
    public UsbStateListener stateListener;
    /** Told about the controllers and their input; null when no stream listens. */
    public ControllerHandler listener;
    /** The devices handed to this service. */
    public final ArrayList<DriverDevice> devices = new ArrayList<>();
    /** True once the receiver is registered and the attached devices were scanned. */
    public boolean started;
    public UsbManager usbManager;
    public final DeviceEventReceiver usbReceiver = new DeviceEventReceiver(5, this);
    public final StreamSettings config = new StreamSettings();

    @Override
    public void onCreate() {
        super.onCreate();
        usbManager = getSystemService(UsbManager.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new UsbDriverBinder(this);
    }

    /**
     * A device with a vendor-specific interface is taken as a controller; with claimAll, any HID
     * device too.
     */
    public static boolean isSupportedDevice(UsbDevice device, boolean claimAll) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            int kind = device.getInterface(i).getInterfaceClass();
            if (kind == UsbConstants.USB_CLASS_VENDOR_SPEC || (claimAll && kind == UsbConstants.USB_CLASS_HID)) {
                return true;
            }
        }
        return false;
    }

    /** Takes an attached device once this app may open it. */
    public void handleDevice(UsbDevice device) {
        UsbManager usb = getSystemService(UsbManager.class);
        if (usb != null && usb.hasPermission(device)) {
            attachDevice(device);
        }
    }

    /** Takes a device whose USB permission was granted. */
    public void attachDevice(UsbDevice device) {
        for (DriverDevice known : devices) {
            if (known.device.equals(device)) {
                return;
            }
        }
        DriverDevice added = new DriverDevice(device);
        devices.add(added);
        if (listener != null) {
            listener.onDeviceAdded(added);
        }
    }

    /** A controller's read loop has started. */
    public void c(UsbController controller) {
        if (!devices.contains(controller)) {
            devices.add(controller);
        }
        if (listener != null) {
            listener.onDeviceAdded(controller);
        }
    }

    /** Passes a controller's new state to the stream. */
    public void a(int controllerId, int buttonFlags, short leftStickX, short leftStickY, short rightStickX, short rightStickY, byte leftTrigger, byte rightTrigger) {
        if (listener != null) {
            listener.onControllerState(controllerId, buttonFlags, leftStickX, leftStickY, rightStickX, rightStickY, leftTrigger, rightTrigger);
        }
    }
}
