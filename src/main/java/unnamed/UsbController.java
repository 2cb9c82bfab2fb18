package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.limelight.binding.input.driver.UsbDriverService;

import java.nio.ByteBuffer;

/**
 * A USB game controller read over its interrupt-in endpoint (BackgroundTaskThread 0). Each
 * controller family parses its own reports into the state fields.
 */
public abstract class UsbController extends DriverDevice {
    public final UsbDriverService driverService;
    public final UsbDeviceConnection connection;
    public final UsbEndpoint inEndpoint;
    public final int controllerId;
    public volatile boolean stopped;
    public int buttonFlags;
    public short leftStickX;
    public short leftStickY;
    public short rightStickX;
    public short rightStickY;
    public byte leftTrigger;
    public byte rightTrigger;

    protected UsbController(UsbDevice device, UsbDriverService driverService, UsbDeviceConnection connection, UsbEndpoint inEndpoint, int controllerId) {
        super(device);
        this.driverService = driverService;
        this.connection = connection;
        this.inEndpoint = inEndpoint;
        this.controllerId = controllerId;
    }

    /** Parses one input report; true when the state fields changed. */
    public abstract boolean handleRead(ByteBuffer report);

    /** The device stopped answering: the controller stops. */
    public void onDeviceError() {
        stopped = true;
    }
}
