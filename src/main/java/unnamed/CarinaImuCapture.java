/*
 * Opens a Carina IMU session in its constructor by finding the first HID interface that has an IN
 * endpoint, claiming it and starting the reader thread. Most DeviceSession queries return null,
 * and display profile control throws. The stopped flag is shared: close sets it once, and isOpen
 * and isReady report its inverse.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A VITURE Carina session: WorkerTask kind 18 reads the first IN endpoint of the device's HID
 * interface, extends the 32-bit block counter across wraps and opens the latch once the sample
 * period is known. VENDOR_RAW_CAPTURE mode hands blocks on uncalibrated.
 */
public final class CarinaImuCapture implements DeviceSession {
    public final DeviceInfo info;
    public final DeviceInfo baseInfo;
    public volatile DeviceInfo resolvedInfo;
    public final boolean rawMode;
    /** Calibration for the non-raw path; nothing in the app supplies one yet, so it stays null. */
    public CarinaConverter converter;
    public Long lastCounter;
    public long wrapOffset;
    public final CountDownLatch ready = new CountDownLatch(1);
    public final ClockSync timeMapper = new ClockSync();
    public final DeviceCallback callback;
    public final UsbConnection connection;
    public final UsbInterface usbInterface;
    public final UsbEndpoint endpoint;
    public final AtomicBoolean stopped = new AtomicBoolean();
    public final Thread reader;

    public CarinaImuCapture(UsbManager usbManager, UsbDevice device, DeviceInfo info, DeviceMode mode,
            DeviceCallback callback) {
        this.info = info;
        this.baseInfo = info;
        this.rawMode = mode == DeviceMode.VENDOR_RAW_CAPTURE;
        this.callback = callback;
        UsbInterface found = null;
        UsbEndpoint foundEndpoint = null;
        // Interfaces are scanned in order, and the first HID one with an IN endpoint wins. The
        // outer loop ends once found is set, and endpoints of non-HID interfaces are never
        // examined because the class test sits in the inner loop condition.
        for (int i = 0; i < device.getInterfaceCount() && found == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int e = 0; candidate.getInterfaceClass() == UsbConstants.USB_CLASS_HID && e < candidate.getEndpointCount(); e++) {
                if (candidate.getEndpoint(e).getDirection() == UsbConstants.USB_DIR_IN) {
                    found = candidate;
                    foundEndpoint = candidate.getEndpoint(e);
                    break;
                }
            }
        }
        // Thrown before any connection exists, so nothing has to be released.
        if (found == null) {
            throw new IllegalStateException(info.displayName() + " has no HID IN endpoint");
        }
        this.usbInterface = found;
        this.endpoint = foundEndpoint;
        this.connection = new UsbConnection(usbManager, device);
        // The constructor throws on a failed claim and no close call can reach this object, so the
        // connection is closed here.
        if (!connection.claimInterface(found)) {
            connection.close();
            throw new IllegalStateException("Cannot claim " + info.displayName() + " HID interface " + found.getId());
        }
        // Started last, once the interface is claimed and every final field is set.
        this.reader = new Thread(new WorkerTask(18, this), "viture-carina-imu");
        reader.start();
    }

    /** Device axes to the app's axes; the Carina axis order is not known, so vectors pass as read. */
    public float[] mapVector(float[] vector) {
        return vector;
    }

    @Override
    public void close() {
        // getAndSet lets only the first call tear down; later calls return at once.
        if (!stopped.getAndSet(true)) {
            // A close from the reader thread itself skips the join, which would otherwise wait on
            // its own end. Any other thread waits at most 1000 ms and then releases the interface
            // even if the reader is still running.
            if (Thread.currentThread() != reader) {
                try {
                    reader.join(1000L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller; teardown still goes on.
                    Thread.currentThread().interrupt();
                }
            }
            connection.releaseInterface(usbInterface);
            connection.close();
        }
    }

    /**
     * This session has no command channel, name, config, profiles, sink or capabilities, so these
     * getters return null.
     */
    @Override
    public CommandReply getChannel() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public SensorInfo getConfig() {
        return null;
    }

    @Override
    public GlassesDisplayProfile getHead() {
        return null;
    }

    @Override
    public void setActive(boolean active) {
    }

    /**
     * Returns the info given at construction, not resolvedInfo.
     */
    @Override
    public DeviceInfo getState() {
        return info;
    }

    @Override
    public List getPending() {
        return null;
    }

    @Override
    public Capabilities getReader() {
        return null;
    }

    @Override
    public McuEndpoint getSink() {
        return null;
    }

    @Override
    public GlassesDisplayProfile getLocalDescription() {
        return null;
    }

    @Override
    public GlassesDisplayProfile getCurrent() {
        return null;
    }

    @Override
    public boolean enqueue(GlassesDisplayProfile profile) {
        // Always throws, whatever profile is passed.
        throw new IllegalStateException(info.displayName() + ": display profile control is not supported");
    }

    @Override
    public boolean isOpen() {
        return !stopped.get();
    }

    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public boolean isReady() {
        return !stopped.get();
    }

    /**
     * Does nothing, because reading already begins in the constructor.
     */
    @Override
    public void start() {
    }

    @Override
    public List getItems() {
        return null;
    }
}
