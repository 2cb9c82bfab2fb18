/*
 * Opens a USB HID session to RayNeo glasses and streams their input reports to a callback. The
 * constructor picks the first entry of hidModes that the device offers, claims that interface and
 * starts a reader thread. The reader wraps every report in a VendorRawImuSample and hands it to
 * the executor. The running flag is shared by the reader, close, isOpen and isReady. Close stops
 * the reader, then releases the interface and closes the connection. Most other DeviceSession
 * members return null or do nothing.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A RayNeo glasses session over the first HID layout (interface id, IN and OUT endpoint addresses)
 * the device offers. Its reports reach the callback as vendor RAW samples; decoding them into IMU
 * samples is not part of this build.
 */
public final class RayneoSession implements DeviceSession {
    public final DeviceInfo info;
    public final DeviceMode mode;
    public final Executor executor;
    public final DeviceCallback callback;
    public final UsbConnection connection;
    public final HidMode hidMode;
    public final UsbInterface hidInterface;
    public final UsbEndpoint input;
    public final AtomicBoolean running = new AtomicBoolean(true);
    public final Thread reader;

    public RayneoSession(UsbManager usbManager, UsbDevice device, DeviceInfo info, Executor executor,
            DeviceCallback callback, List hidModes, DeviceMode mode) {
        this.info = info;
        this.mode = mode;
        this.executor = executor;
        this.callback = callback;
        HidMode found = null;
        UsbInterface foundInterface = null;
        UsbEndpoint foundInput = null;
        // Candidates are tried in list order. Once one matches, the found == null test skips the
        // interface scan for every later candidate, so the earliest match wins. A match needs an
        // interface whose id equals interfaceType and an endpoint on it whose address equals
        // inputLength.
        for (Object candidate : hidModes) {
            HidMode hid = (HidMode) candidate;
            for (int i = 0; i < device.getInterfaceCount() && found == null; i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getId() != hid.interfaceType) {
                    continue;
                }
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    if (usbInterface.getEndpoint(e).getAddress() == hid.inputLength) {
                        found = hid;
                        foundInterface = usbInterface;
                        foundInput = usbInterface.getEndpoint(e);
                    }
                }
            }
        }
        if (found == null) {
            throw new IllegalStateException(info.displayName() + " has none of the HID layouts " + hidModes);
        }
        this.hidMode = found;
        this.hidInterface = foundInterface;
        this.input = foundInput;
        this.connection = new UsbConnection(usbManager, device);
        // A failed claim closes the connection before throwing, since no session object is
        // returned that could close it.
        if (!connection.claimInterface(hidInterface)) {
            connection.close();
            throw new IllegalStateException("Cannot claim " + info.displayName() + " " + found.describe());
        }
        // The reader starts last, after every field it reads has been assigned.
        this.reader = new Thread(this::readReports, "rayneo-hid");
        reader.start();
    }

    private void readReports() {
        // The buffer holds at least 64 bytes even when the endpoint reports a smaller packet size.
        byte[] buffer = new byte[Math.max(64, input.getMaxPacketSize())];
        try {
            while (running.get()) {
                // The 250 ms timeout lets the loop recheck running, so after close the thread ends
                // within about one timeout.
                int length = connection.bulkTransfer(input, buffer, 250, true);
                if (length > 0 && running.get()) {
                    // The report is copied because the next read reuses the buffer while this
                    // sample may still be waiting on the executor. Since length > 0, report[0]
                    // always exists.
                    byte[] report = Arrays.copyOf(buffer, length);
                    VendorRawImuSample sample = new VendorRawImuSample("rayneo.hid.raw", report[0] & 255, report, 0L, null,
                            null, System.nanoTime(), 0L, null, new float[0], new float[0], null, Float.NaN);
                    executor.execute(() -> callback.onRawSample(sample));
                }
            }
        } catch (RuntimeException e) {
            // Errors that happen after close has cleared running are not reported.
            if (running.get()) {
                String message = info.displayName() + " HID read stopped: " + e.getMessage();
                executor.execute(() -> callback.onError(message));
            }
        }
    }

    @Override
    public void close() {
        // getAndSet lets only the first close release the interface and close the connection.
        // Later calls do nothing.
        if (running.getAndSet(false)) {
            // The reader cannot join itself, so a close called from the reader thread skips the
            // wait.
            if (Thread.currentThread() != reader) {
                try {
                    reader.join(1000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            connection.releaseInterface(hidInterface);
            connection.close();
        }
    }

    /**
     * This session has no command channel, and like the other members here that return null it
     * offers nothing for that role.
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

    @Override
    public DeviceInfo getState() {
        return info;
    }

    @Override
    public List getPending() {
        return info.profiles;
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
        return running.get();
    }

    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public boolean isReady() {
        return running.get();
    }

    @Override
    public void start() {
    }

    @Override
    public List getItems() {
        return info.profiles;
    }
}
