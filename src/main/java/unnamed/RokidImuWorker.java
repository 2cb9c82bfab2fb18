package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rokid Max 2 vendor RAW capture. Kind 0 reports that capture started; kind 1 reads the
 * high-speed IMU endpoint until the device closes and hands each report, undecoded, to the
 * listener as a vendor sample on the executor.
 */
public final class RokidImuWorker implements Runnable {
    public final RokidMax2ImuDevice device;
    public final int kind;

    public RokidImuWorker(RokidMax2ImuDevice device, int kind) {
        this.device = device;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            device.listener.onStatus(device.info.displayName() + " vendor RAW capture started");
            return;
        }
        byte[] buffer = new byte[Math.max(64, ((android.hardware.usb.UsbEndpoint) device.imuEndpoint.second).getMaxPacketSize())];
        try {
            while (device.running.get()) {
                int length = device.usbConnection.bulkTransfer((android.hardware.usb.UsbEndpoint) device.imuEndpoint.second, buffer, 250, true);
                if (!device.running.get()) {
                    return;
                }
                if (length <= 0) {
                    continue;
                }
                byte[] report = Arrays.copyOf(buffer, length);
                ArrayList samples = new ArrayList();
                samples.add(new VendorRawImuSample(device.info.rawCaptureSource, report[0] & 255, report, 0L, null, null,
                        System.nanoTime(), 0L, null, new float[0], new float[0], null, Float.NaN));
                device.executor.execute(new ReceiverTask(7, samples, device));
            }
        } catch (RuntimeException e) {
            if (device.running.get()) {
                device.executor.execute(new ReceiverTask(8, device, "Rokid Max 2 RAW capture stopped: " + e.getMessage()));
            }
        }
    }
}
