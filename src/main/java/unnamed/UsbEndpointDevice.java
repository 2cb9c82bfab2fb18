package unnamed;

import android.hardware.usb.UsbEndpoint;

/** An open USB device with the endpoint used by default and the alternate one (report type 4). */
public final class UsbEndpointDevice {
    public final UsbConnection connection;
    public final UsbEndpoint defaultEndpoint;
    public final UsbEndpoint alternateEndpoint;

    public UsbEndpointDevice(UsbConnection connection, UsbEndpoint defaultEndpoint, UsbEndpoint alternateEndpoint) {
        this.connection = connection;
        this.defaultEndpoint = defaultEndpoint;
        this.alternateEndpoint = alternateEndpoint;
    }
}
