package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A VITURE Carina session: reads the first IN endpoint of the device's HID interface and hands
 * each report, undecoded, to the callback as a vendor RAW sample.
 */
public final class VitureCarinaDevice implements DeviceSession {
    public final DeviceInfo info;
    public final DeviceCallback callback;
    public final UsbConnection connection;
    public final UsbInterface usbInterface;
    public final UsbEndpoint endpoint;
    public final AtomicBoolean stopped = new AtomicBoolean();
    public final Thread reader;

    public VitureCarinaDevice(UsbManager usbManager, UsbDevice device, DeviceInfo info, DeviceMode mode,
            DeviceCallback callback) {
        this.info = info;
        this.callback = callback;
        UsbInterface found = null;
        UsbEndpoint foundEndpoint = null;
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
        if (found == null) {
            throw new IllegalStateException(info.displayName() + " has no HID IN endpoint");
        }
        this.usbInterface = found;
        this.endpoint = foundEndpoint;
        this.connection = new UsbConnection(usbManager, device);
        if (!connection.claimInterface(found)) {
            connection.close();
            throw new IllegalStateException("Cannot claim " + info.displayName() + " HID interface " + found.getId());
        }
        this.reader = new Thread(this::readReports, "viture-carina-imu");
        reader.start();
    }

    private void readReports() {
        byte[] buffer = new byte[Math.max(28, endpoint.getMaxPacketSize())];
        try {
            while (!stopped.get()) {
                int length = connection.bulkTransfer(endpoint, buffer, 100, true);
                if (length > 0 && !stopped.get()) {
                    byte[] report = Arrays.copyOf(buffer, length);
                    callback.onRawSample(new VendorRawImuSample(info.rawCaptureSource, report[0] & 255, report, 0L, null,
                            null, System.nanoTime(), 0L, null, new float[0], new float[0], null, Float.NaN));
                }
            }
        } catch (RuntimeException e) {
            if (!stopped.get()) {
                callback.onError("VITURE Carina capture stopped: " + e.getMessage());
            }
        }
    }

    @Override
    public void close() {
        if (!stopped.getAndSet(true)) {
            if (Thread.currentThread() != reader) {
                try {
                    reader.join(1000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            connection.releaseInterface(usbInterface);
            connection.close();
        }
    }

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

    @Override
    public void start() {
    }

    @Override
    public List getItems() {
        return null;
    }
}
