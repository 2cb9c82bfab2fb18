/*
 * Opens a USB IMU session that supports only vendor raw capture: it finds the IN endpoint 0x82 on
 * interface id 2, claims that interface and starts two RokidImuWorker tasks, one on the supplied
 * executor and one on its own thread. The running flag starts true and close clears it once, stops
 * that thread, releases the interface and closes the connection. Most session accessors return
 * null or false, and display profile requests throw.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Opens the high-speed IMU endpoint 0x82 on interface 2. */
public final class RokidMax2ImuDevice implements DeviceSession {
    public final Executor executor;
    public final DeviceCallback listener;
    public final AtomicBoolean running = new AtomicBoolean(true);
    public final DeviceInfo info;
    public final FrameSpan imuEndpoint;
    public final UsbConnection usbConnection;
    public final Thread imuThread;
    public final boolean vendorRawCapture;

    public RokidMax2ImuDevice(
            UsbManager manager,
            UsbDevice device,
            DeviceInfo info,
            DeviceMode target,
            Executor executor,
            DeviceCallback listener
    ) {
        this.info = info;
        this.executor = executor;
        this.listener = listener;
        // Any other mode is rejected before the USB connection is opened, so nothing needs closing
        // on this path.
        if (target != DeviceMode.VENDOR_RAW_CAPTURE) {
            Logger2.requireFailed(
                    "Rokid Max 2 units/frame are unqualified; use diagnostic vendor RAW capture"
            );
            throw null;
        }
        usbConnection = new UsbConnection(manager, device);
        vendorRawCapture = target == DeviceMode.VENDOR_RAW_CAPTURE;
        FrameSpan endpoint = null;
        if (vendorRawCapture) {
            // Only interfaces with id 2 are searched, and the first IN endpoint at address 0x82 is
            // taken.
            for (int interfaceIndex = 0; interfaceIndex < device.getInterfaceCount(); interfaceIndex++) {
                UsbInterface usbInterface = device.getInterface(interfaceIndex);
                if (usbInterface.getId() != 2) continue;
                for (int endpointIndex = 0; endpointIndex < usbInterface.getEndpointCount(); endpointIndex++) {
                    UsbEndpoint candidate = usbInterface.getEndpoint(endpointIndex);
                    if (candidate.getAddress() == 0x82 && candidate.getDirection() == UsbConstants.USB_DIR_IN) {
                        endpoint = new FrameSpan(usbInterface, candidate);
                        // This break leaves only the endpoint loop; the check after it ends the
                        // interface scan.
                        break;
                    }
                }
                if (endpoint != null) break;
            }
            // The connection opened above is closed before failing so it is not left open.
            if (endpoint == null) {
                usbConnection.close();
                Logger2.fail(
                        info.displayName() + " has no high-speed IMU endpoint 0x82 on interface 2"
                );
                throw null;
            }
        }
        this.imuEndpoint = endpoint;
        Thread thread = null;
        if (vendorRawCapture) {
            if (imuEndpoint == null) {
                Logger2.requireFailed("Required value was null.");
                throw null;
            }
            UsbInterface usbInterface = (UsbInterface) imuEndpoint.first;
            // The connection is closed before throwing because no object is returned whose close
            // could release it.
            if (!usbConnection.claimInterface(usbInterface)) {
                usbConnection.close();
                throw new IllegalStateException(
                        "Cannot claim " + this.info.displayName()
                                + " high-speed IMU interface " + usbInterface.getId()
                );
            }
            // Only the worker on the dedicated thread is kept in imuThread, so close interrupts
            // and waits for that one alone.
            executor.execute(new RokidImuWorker(this, 0));
            thread = new Thread(new RokidImuWorker(this, 1), "rokid-max2-imu");
            thread.start();
        }
        imuThread = thread;
    }

    @Override
    public Capabilities getReader() {
        return ArrayHashUtils.capabilitiesOf(this);
    }

    @Override
    public CommandReply getChannel() { return null; }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public GlassesDisplayProfile getCurrent() {
        return null;
    }

    @Override
    public GlassesDisplayProfile getHead() {
        return null;
    }

    @Override
    public List<GlassesDisplayProfile> getItems() {
        return null;
    }

    @Override
    public List<GlassesDisplayProfile> getPending() {
        return null;
    }

    @Override
    public SensorInfo getConfig() {
        return null;
    }

    @Override
    public McuEndpoint getSink() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean enqueue(GlassesDisplayProfile request) {
        throw new IllegalStateException("Display profile control is not supported");
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void setActive(boolean active) {}

    @Override
    public void setPaused(boolean paused) {}

    @Override
    public void start() {}

    @Override
    public GlassesDisplayProfile getLocalDescription() {
        return null;
    }

    @Override
    public DeviceInfo getState() {
        return null;
    }

    @Override
    public void close() {
        // getAndSet lets only the first close call proceed, so repeated calls do nothing.
        if (!running.getAndSet(false)) return;
        Thread thread = imuThread;
        if (thread != null) thread.interrupt();
        // Joining is skipped when close runs on the IMU thread itself, since a thread waiting on
        // itself would only time out; other callers wait at most 1.2 seconds.
        if (Thread.currentThread() != thread && thread != null) {
            try {
                thread.join(1200L);
            } catch (InterruptedException e) {
                // The interrupt status is restored and cleanup still runs below.
                Thread.currentThread().interrupt();
            }
        }
        // The interface is released after the reader thread was asked to stop and before the
        // connection closes.
        if (imuEndpoint != null) {
            UsbInterface usbInterface = (UsbInterface) imuEndpoint.first;
            if (usbInterface != null) {
                usbConnection.releaseInterface(usbInterface);
            }
        }
        usbConnection.close();
    }
}
