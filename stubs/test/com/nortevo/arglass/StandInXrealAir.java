// Stand-in XREAL Air glasses: the USB device (IMU interface 3, MCU interface 4) and the vendor I/O calls of NativeBridge, with an IMU that reports the motion a test sets.
package com.nortevo.arglass;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Its IMU packets are 64 bytes: id, version, device time (ns) at 4, accelerometer, gyroscope and
 * magnetometer floats at 12, 24 and 36, a sample counter at 48, a fresh-magnetometer flag at 56
 * and the temperature at 58, all little-endian; decodeImuReport reads them back (variant 1).
 */
public final class StandInXrealAir implements NativeBridge.Backend {
    /** Body rates the IMU reports, rad/s; a test turns the head by setting them. */
    public volatile float[] gyro = {0f, 0f, 0f};
    /** Specific force the IMU reports, m/s^2: gravity while the head is still. */
    public volatile float[] accel = {0f, 9.80665f, 0f};
    public volatile float[] magnetic = {20f, 0f, -40f};
    public volatile int sampleIntervalMs = 2;
    public volatile boolean open;
    public final AtomicLong samples = new AtomicLong();
    private final long startNs = System.nanoTime();

    /** Makes this the vendor library behind NativeBridge. */
    public StandInXrealAir install() {
        NativeBridge.backend = this;
        return this;
    }

    /** The glasses as Android lists them: XREAL (13080) Air (1060) with HID interfaces 3 and 4. */
    public static UsbDevice device(String name) {
        UsbConfiguration configuration = new UsbConfiguration(1, "XREAL Air", 0x80, 250);
        configuration.setInterfaces(new UsbInterface[]{hid(3), hid(4)});
        return new UsbDevice.Builder(name, 13080, 1060, 0, 0, 0, "XREAL", "XREAL Air", "1.0",
                new UsbConfiguration[]{configuration}, "standin", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "standin";
                    }
                });
    }

    private static UsbInterface hid(int id) {
        UsbInterface usbInterface = new UsbInterface(id, 0, "hid" + id, UsbConstants.USB_CLASS_HID, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | id, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | id, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        return usbInterface;
    }

    @Override
    public long createXrealUsbSession(int fd, int vendorId, int productId, int imuInterface, int imuIn, int imuOut,
            int mcuInterface, int mcuIn, int mcuOut) {
        open = true;
        return 1;
    }

    @Override
    public void closeXrealUsbSession(long session) {
        open = false;
    }

    /** 0x1a answers the IMU protocol version (1); every other command is acknowledged with status 0. */
    @Override
    public byte[] xrealImuCommand(long session, int command, byte[] payload) {
        return command == 0x1a ? new byte[]{1, 0, 0, 0} : new byte[]{0};
    }

    @Override
    public byte[] xrealMcuCommand(long session, int command, byte[] payload) {
        return new byte[]{0};
    }

    @Override
    public byte[] xrealReadImu(long session, int timeoutMs) {
        pause(Math.min(sampleIntervalMs, timeoutMs));
        if (!open) {
            return null;
        }
        long count = samples.incrementAndGet();
        ByteBuffer packet = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        packet.put(0, (byte) 1).put(1, (byte) 1);
        packet.putLong(4, System.nanoTime() - startNs);
        float[][] vectors = {accel, gyro, magnetic};
        for (int v = 0; v < 3; v++) {
            for (int i = 0; i < 3; i++) {
                packet.putFloat(12 + v * 12 + i * 4, vectors[v][i]);
            }
        }
        packet.putLong(48, count);
        packet.put(56, (byte) 1);
        packet.putFloat(58, 35f);
        return packet.array();
    }

    @Override
    public void xrealHeartbeatIteration(long session) {
        pause(100);
    }

    /** Real time, so the pace holds under Robolectric's paused clock. */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public long xrealAcquireMcuEndpoint(long session, int interfaceId, int address) {
        return 1;
    }

    @Override
    public void xrealReleaseMcuEndpoint(long endpoint) {
    }

    @Override
    public float[] decodeImuReport(byte[] packet) {
        ByteBuffer buffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        float[] report = new float[12];
        for (int i = 0; i < 9; i++) {
            report[1 + i] = buffer.getFloat(12 + i * 4);
        }
        report[10] = buffer.getFloat(58);
        report[11] = 1;
        return report;
    }

    @Override
    public int usbEndpointTransfer(long connection, int address, boolean in, byte[] data, int length, boolean clearHalt) {
        throw new UnsupportedOperationException("not an XREAL Air call");
    }

    @Override
    public int usbClearHalt(long connection, int address) {
        throw new UnsupportedOperationException("not an XREAL Air call");
    }

    @Override
    public byte[] buildIvrControlCommand(int command, int value) {
        throw new UnsupportedOperationException("not an XREAL Air call");
    }

    @Override
    public int[] rayneoDisplayProfile(long session) {
        throw new UnsupportedOperationException("not an XREAL Air call");
    }

    @Override
    public float[] rayneoPanelFov(long session) {
        throw new UnsupportedOperationException("not an XREAL Air call");
    }

    @Override
    public boolean setRayneoMonoLayout(long session) {
        throw new UnsupportedOperationException("not an XREAL Air call");
    }

    @Override
    public void setOneUsbBrokerAddress(String address) {
        throw new UnsupportedOperationException("not an XREAL Air call");
    }
}
