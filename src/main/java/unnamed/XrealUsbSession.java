/*
 * Opens a USB glasses device and passes its file descriptor, plus the endpoints of the optional
 * IMU and MCU interfaces, to a native session. Commands to either interface are then sent through
 * that session. The native handle is created in the constructor and released once in close.
 * imuCommand also caches the reply to one query so it can be read later without another round
 * trip.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.nortevo.arglass.NativeBridge;

import java.io.Closeable;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public final class XrealUsbSession implements Closeable {
    public final UsbDevice device;
    public final long nativeSession;
    public final AtomicBoolean closed;
    /**
     * Copy of the latest reply to command 26 sent with an empty payload; volatile so that readers
     * on other threads see the newest one.
     */
    public volatile CommandReply cachedCalibration;
    public XrealUsbSession(
        final UsbManager usbManager,
        final UsbDevice device,
        final boolean hasImu,
        final boolean hasMcu,
        final int imuInterface,
        final int mcuInterface
    ) {
        this.device = device;
        UsbDeviceConnection connection = usbManager.openDevice(device);
        // If the device cannot be opened, the failure is logged and throw null raises a
        // NullPointerException.
        if (connection == null) {
            Logger2.error("Cannot open XREAL USB device");
            throw null;
        }

        // An interface that is not requested is passed to native code as id -1 with endpoint
        // addresses of 0.
        UsbInterface imu = hasImu ? AirModeFactory.findInterface(device, imuInterface) : null;
        UsbInterface mcu = hasMcu ? AirModeFactory.findInterface(device, mcuInterface) : null;
        closed = new AtomicBoolean(false);
        nativeSession = NativeBridge.INSTANCE.createXrealUsbSession(
            connection.getFileDescriptor(),

            device.getVendorId(),
            device.getProductId(),

            imu != null ? imu.getId() : -1,
            imu != null ? AirModeFactory.findEndpoint(imu, UsbConstants.USB_DIR_IN).getAddress() : 0,
            imu != null ? AirModeFactory.findEndpoint(imu, UsbConstants.USB_DIR_OUT).getAddress() : 0,

            mcu != null ? mcu.getId() : -1,
            mcu != null ? AirModeFactory.findEndpoint(mcu, UsbConstants.USB_DIR_IN).getAddress() : 0,
            mcu != null ? AirModeFactory.findEndpoint(mcu, UsbConstants.USB_DIR_OUT).getAddress() : 0);
    }

    /**
     * Sends an empty payload, so command 26 sent this way also refreshes cachedCalibration.
     */
    public static byte[] queryImu(final XrealUsbSession session, final int command) {
        return session.imuCommand(command, new byte[0]);
    }

    public McuEndpoint acquireVsyncEndpoint(final int interfaceNumber) {
        final UsbDevice device = this.device;
        final UsbInterface usbInterface = AirModeFactory.findInterface(device, interfaceNumber);
        final NativeBridge bridge = NativeBridge.INSTANCE;
        final int id = usbInterface.getId();
        final int address = AirModeFactory.findEndpoint(usbInterface, UsbConstants.USB_DIR_IN).getAddress();
        final long endpointHandle = bridge.xrealAcquireMcuEndpoint(nativeSession, id, address);
        // A zero handle means the native side could not claim the interface, which is reported as
        // an IllegalStateException.
        if (endpointHandle != 0L) {
            // Formatted in hex without a prefix; for example, product ID 1060 is logged as
            // pid=0x424.
            final String productIdHex = Integer.toString(device.getProductId(), 16);
            final int endpointAddress = AirModeFactory.findEndpoint(usbInterface, UsbConstants.USB_DIR_IN).getAddress();
            final String endpointHex = Integer.toString(endpointAddress, 16);
            Log.i("ArGlass/XrealVsync",
                "HID timing pid=0x" + productIdHex + " interface=" + interfaceNumber + " endpoint=0x" + endpointHex);
            final McuEndpoint endpoint = new McuEndpoint();
            endpoint.nativeHandle = endpointHandle;
            return endpoint;
        }
        throw new IllegalStateException("Cannot claim XREAL HID VSync interface " + interfaceNumber);
    }

    public byte[] imuCommand(final int command, final byte[] payload) {
        final byte[] response = NativeBridge.INSTANCE.xrealImuCommand(nativeSession, command, payload);
        // Only the empty-payload form of command 26 is cached. The response is copied, so later
        // changes to the returned array leave the cache unchanged.
        if (command == 26 && payload.length == 0) {
            final CommandReply calibration = new CommandReply(command);
            calibration.response = Arrays.copyOf(response, response.length);
            cachedCalibration = calibration;
        }
        return response;
    }

    public byte[] mcuCommand(final int command, final byte[] payload) {
        return NativeBridge.INSTANCE.xrealMcuCommand(this.nativeSession, command, payload);
    }

    @Override
    public void close() {
        // compareAndSet lets only the first close, even among concurrent callers, release the
        // native session.
        if (closed.compareAndSet(false, true)) {
            NativeBridge.INSTANCE.closeXrealUsbSession(nativeSession);
        }
    }
}
