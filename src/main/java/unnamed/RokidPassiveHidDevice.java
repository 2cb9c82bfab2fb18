/*
 * Drives a USB HID device as a DeviceSession. The constructor validates its arguments and opens a
 * UsbConnection. When the mode is IMU or ALL, it also finds an interrupt IN endpoint, claims its
 * interface, starts a reader thread and reports the connection through the executor. Display modes
 * are read with getCurrent and set with enqueue, both as control transfers on the same connection;
 * names containing "Max" allow modes 4 and 5 besides 0 and 1. close tears the device down once, in
 * reverse order. Most other interface methods are stubs returning null, false or nothing.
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

public final class RokidPassiveHidDevice implements DeviceSession {
    public final UsbDevice device;
    public final DeviceInfo config;
    public final Executor executor;
    public final DeviceCallback listener;
    /**
     * Starts true and is cleared by the first close, which alone does the cleanup.
     */
    public final AtomicBoolean started;
    public final UsbConnection connection;
    public final boolean hasImu;
    /**
     * Holds the claimed interface as first and the interrupt endpoint as second; it is null when
     * IMU is not wanted.
     */
    public final FrameSpan imuEndpoint;
    public final String name;
    public final Thread imuThread;
    public SensorReading currentMode;
    public SensorReading requestedMode;
    public float[] lastSample;
    public boolean running;

    public RokidPassiveHidDevice(
            UsbManager manager,
            UsbDevice device,
            DeviceInfo config,
            DeviceMode mode,
            Executor executor,
            DeviceCallback listener) {
        UsbDeviceConnector.checkArgs(manager, device, config, mode, executor);
        // getClass on a null listener throws NullPointerException before any USB resource is
        // opened.
        listener.getClass();

        this.device = device;
        this.config = config;
        this.executor = executor;
        this.listener = listener;
        this.started = new AtomicBoolean(true);
        this.connection = new UsbConnection(manager, device);

        boolean containsImu = true;
        if (mode != DeviceMode.IMU && mode != DeviceMode.ALL) {
            containsImu = false;
        }
        this.hasImu = containsImu;

        FrameSpan imuSpan = null;
        if (containsImu) {
            // Product 0x162D reports IMU data on endpoint 0x83, others on 0x82
            int address = device.getProductId() == 0x162D ? 0x83 : 0x82;
            int interfaceCount = device.getInterfaceCount();

            // Scans interfaces and their endpoints in order and stops both loops at the first
            // endpoint matching the address, IN direction and interrupt type.
            if (interfaceCount > 0) {
                int i = 0;
                while (true) {
                    UsbInterface usbInterface = device.getInterface(i);
                    usbInterface.getClass();

                    int endpointCount = usbInterface.getEndpointCount();
                    if (endpointCount > 0) {
                        int j = 0;
                        while (true) {
                            UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                            if (endpoint.getAddress() == address
                                    && endpoint.getDirection() == UsbConstants.USB_DIR_IN
                                    && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                                imuSpan = new FrameSpan(usbInterface, endpoint);
                                break;
                            }
                            j++;
                            if (j >= endpointCount) {
                                break;
                            }
                        }
                    }

                    if (imuSpan != null) {
                        break;
                    }
                    i++;
                    if (i >= interfaceCount) {
                        break;
                    }
                }
            }
        }
        this.imuEndpoint = imuSpan;

        this.name = "rokid.passive-hid-0x11-display-vsync";
        if (containsImu) {
            // The connection is closed before throwing, so a failed constructor leaves no open
            // handle; the message names the expected address, for example 0x83.
            if (imuSpan == null) {
                String template = config.displayName() + " has no interrupt endpoint 0x%02X";
                int endpointAddress = device.getProductId() == 0x162D ? 0x83 : 0x82;
                String message = String.format(template, endpointAddress);
                connection.close();
                throw new IllegalArgumentException(message);
            }

            UsbInterface usbInterface = (UsbInterface) imuSpan.first;
            UsbEndpoint endpoint = (UsbEndpoint) imuSpan.second;

            // The interface is claimed before the reader thread starts, since that thread reads
            // from this endpoint. On failure the connection is closed and IllegalStateException is
            // thrown.
            boolean claimed = connection.claimInterface(usbInterface);
            if (!claimed) {
                connection.close();
                throw new IllegalStateException(
                        "Cannot claim " + config.displayName() + " IMU interface " + usbInterface.getId());
            }

            Thread thread = new Thread(new ReceiverTask(4, this, endpoint), "rokid-air-imu");
            thread.start();
            this.imuThread = thread;

            String message = config.displayName() + " IMU 已连接";
            // The connected notice runs on the executor rather than on the constructor's thread.
            this.executor.execute(new ReceiverTask(5, this, message));
            return;
        }

        // Without IMU no thread exists, so close skips the interrupt and the join.
        this.imuThread = null;
    }

    @Override
    public final GlassesDisplayProfile getLocalDescription() {
        return null;
    }

    @Override
    public final DeviceInfo getState() {
        return null;
    }

    @Override
    public final void setActive(boolean active) {}

    @Override
    public final SensorInfo getConfig() {
        return null;
    }

    @Override
    public final List getPending() {
        return null;
    }

    @Override
    public final GlassesDisplayProfile getCurrent() {
        // Needs at least 2 reply bytes, and byte 1, read unsigned, selects the mode. Example: 4
        // maps to MODE_4 only when config.name contains "Max" and to null otherwise; any value
        // other than 0, 1, 4 or 5 also gives null.
        byte[] response = new byte[64];
        int bytesRead = connection.controlTransfer(192, 129, 0, 1, response, 500);
        if (bytesRead >= 2) {
            boolean isMax = StringUtils.contains(config.name, "Max");
            switch (response[1] & 0xFF) {
                case 0:
                    return DisplayModes2.MODE_0;
                case 1:
                    return DisplayModes2.MODE_1;
                case 4:
                    return isMax ? DisplayModes2.MODE_4 : null;
                case 5:
                    return isMax ? DisplayModes2.MODE_5 : null;
            }
        }
        return null;
    }

    @Override
    public final void setPaused(boolean paused) {}

    @Override
    public final void close() {
        // getAndSet makes close run its cleanup only once, even when called from several threads
        // at the same time.
        if (!started.getAndSet(false)) {
            return;
        }

        Thread thread = imuThread;
        if (thread != null) {
            thread.interrupt();
        }

        // The join is skipped when close runs on the reader thread itself, which would otherwise
        // just wait out the full 1200 ms; from any other thread it waits at most that long.
        if (Thread.currentThread() != thread && thread != null) {
            try {
                thread.join(1200L);
            } catch (InterruptedException e) {
                // The interrupt status is restored and cleanup still runs below.
                Thread.currentThread().interrupt();
            }
        }

        UsbConnection connection = this.connection;
        FrameSpan endpointSpan = imuEndpoint;

        // The interface is released only after the reader has been stopped, and the connection is
        // closed last.
        if (endpointSpan != null) {
            UsbInterface usbInterface = (UsbInterface) endpointSpan.first;
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
            }
        }

        connection.close();
    }

    @Override
    public final GlassesDisplayProfile getHead() {
        return null;
    }

    @Override
    public final boolean isOpen() {
        return false;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void start() {}

    @Override
    public final List getItems() {
        return null;
    }

    @Override
    public final boolean enqueue(GlassesDisplayProfile displayMode) {
        // Inverse of getCurrent: MODE_0 and MODE_1 always map to 0 and 1, while MODE_4 and MODE_5
        // map to 4 and 5 only when the name contains "Max". Anything else returns false without a
        // transfer, and displayMode must not be null.
        boolean isMax = StringUtils.contains(config.name, "Max");

        boolean handled = false;
        byte commandValue = 0;

        if (displayMode.equals(DisplayModes2.MODE_0)) {
            commandValue = 0;
            handled = true;
        } else if (displayMode.equals(DisplayModes2.MODE_1)) {
            commandValue = 1;
            handled = true;
        } else if (displayMode.equals(DisplayModes2.MODE_4)) {
            if (isMax) {
                commandValue = 4;
                handled = true;
            }
        } else if (displayMode.equals(DisplayModes2.MODE_5) && isMax) {
            commandValue = 5;
            handled = true;
        }

        if (handled) {
            byte[] response = new byte[]{0};
            // Success means the transfer reported exactly 1 byte moved.
            int bytesWritten = connection.controlTransfer(64, 1, commandValue, 1, response, 500);
            return bytesWritten == 1;
        }

        return false;
    }

    @Override
    public final McuEndpoint getSink() {
        return null;
    }

    @Override
    public final Capabilities getReader() {
        return ArrayHashUtils.capabilitiesOf(this);
    }

    @Override
    public final CommandReply getChannel() {
        return null;
    }

    @Override
    public final String getName() {
        return name;
    }
}
