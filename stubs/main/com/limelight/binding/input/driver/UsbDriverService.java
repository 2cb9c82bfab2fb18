// Stand-in for the bundled game-stream client's USB controller service (the client itself is another product).
package com.limelight.binding.input.driver;

import android.app.Service;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import java.util.ArrayList;

import unnamed.UsbStateListener;

/** Holds the USB game controllers attached for the stream; the stand-in has no controller drivers. */
public class UsbDriverService extends Service {
    /** Told about USB permission prompts; null when no stream listens. */
    public UsbStateListener stateListener;
    /** The devices handed to this service. */
    public final ArrayList<UsbDevice> devices = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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
        if (!devices.contains(device)) {
            devices.add(device);
        }
    }
}
