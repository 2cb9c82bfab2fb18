package unnamed;

import android.hardware.usb.UsbDevice;

import java.net.ConnectException;

/**
 * Opens TCP connections to the glasses over their USB link. The USB tunnel protocol of the
 * glasses is not part of this build, so every open is refused as a connection would be.
 */
public final class UsbChannels {
    public final UsbDevice device;

    public UsbChannels(UsbDevice device) {
        this.device = device;
    }

    public UsbBridge open(int port) throws java.io.IOException {
        throw new ConnectException("One USB channel " + port + " unavailable on " + device.getDeviceName());
    }
}
