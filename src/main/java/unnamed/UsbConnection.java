package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.Closeable;

/**
 * An open USB device for the Java glasses drivers. handle is the device file descriptor, which the
 * vendor I/O library takes. Closing releases the connection once.
 */
public final class UsbConnection implements Closeable {
    public final UsbDevice device;
    public final UsbDeviceConnection connection;
    public final long handle;
    private boolean closed;

    /** Throws when the device cannot be opened, e.g. without USB permission. */
    public UsbConnection(UsbManager manager, UsbDevice device) {
        this.device = device;
        this.connection = manager.openDevice(device);
        if (connection == null) {
            throw new IllegalStateException("Cannot open USB device " + device.getDeviceName());
        }
        this.handle = connection.getFileDescriptor();
    }

    public boolean claimInterface(UsbInterface usbInterface) {
        return connection.claimInterface(usbInterface, true);
    }

    public boolean releaseInterface(UsbInterface usbInterface) {
        return connection.releaseInterface(usbInterface);
    }

    public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int timeoutMs) {
        return connection.controlTransfer(requestType, request, value, index, buffer, buffer == null ? 0 : buffer.length, timeoutMs);
    }

    /**
     * One transfer when partial is true (a read returns what arrived); otherwise repeats until the
     * whole buffer has gone, returning the total or the first failure.
     */
    public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int timeoutMs, boolean partial) {
        if (partial) {
            return connection.bulkTransfer(endpoint, buffer, buffer.length, timeoutMs);
        }
        int done = 0;
        while (done < buffer.length) {
            int n = connection.bulkTransfer(endpoint, buffer, done, buffer.length - done, timeoutMs);
            if (n <= 0) {
                return done > 0 ? done : n;
            }
            done += n;
        }
        return done;
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            closed = true;
            connection.close();
        }
    }
}
