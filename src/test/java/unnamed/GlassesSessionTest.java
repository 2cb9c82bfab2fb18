/*
 * Registers the glasses and one unrelated USB device with Robolectric's UsbManager shadow,
 * installs a simulated device with a gyro value set by the test, and runs GlassesManager through
 * listing, permission and an IMU session. Order matters: permission is granted through the
 * broadcast after requestPermissions, and only then does openSession take the granted
 * ConnectedGlasses. Recorder stores callbacks in copy-on-write lists because the test thread reads
 * them while polling for samples.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.nortevo.arglass.StandInXrealAir;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: stand-in XREAL Air glasses are found, USB permission is asked and answered, the IMU session delivers samples. */
@RunWith(RobolectricTestRunner.class)
public final class GlassesSessionTest {

    /** Records what the manager and the session report. */
    static final class Recorder implements DeviceCallback {
        /**
         * Only grants are kept; a denied result leaves this list empty.
         */
        final List<ConnectedGlasses> granted = new CopyOnWriteArrayList<>();
        final List<SensorSample> samples = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();

        @Override
        public void onPermissionResult(ConnectedGlasses glasses, boolean isGranted) {
            if (isGranted) {
                granted.add(glasses);
            }
        }

        @Override
        public void onSample(SensorSample sample) {
            samples.add(sample);
        }

        @Override
        public void onError(String message) {
            errors.add(message);
        }
    }

    @Test
    public void findsTheGlassesAsksPermissionAndStreamsImuSamples() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usb = app.getSystemService(UsbManager.class);
        UsbDevice device = StandInXrealAir.device("/dev/bus/usb/001/002");
        // false means no permission yet, so hasPermissions must report false at first.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        // A USB device that no glasses driver knows is not listed.
        shadowOf(usb).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1234, 0x5678, 0, 0, 0, "Other",
                "Other", "1.0", new UsbConfiguration[0], "other", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "other";
                    }
                }), false);
        StandInXrealAir glasses = new StandInXrealAir().install();
        // The last sample received must carry exactly this gyro vector.
        glasses.gyro = new float[] {0f, 0.7f, 0f};

        Recorder recorder = new Recorder();
        // Runnable::run runs each task handed to the manager at once, on the thread that hands it
        // over.
        GlassesManager manager = new GlassesManager(app, Runnable::run, recorder);
        ArrayList found = manager.getGlasses();
        // Only the glasses are listed; the device with vendor 0x1234 is filtered out.
        assertEquals(1, found.size());
        ConnectedGlasses air = (ConnectedGlasses) found.get(0);
        assertEquals("xreal_air", air.model.id);
        assertTrue(!manager.hasPermissions(air));

        // Permission is asked; the stand-in user grants it and the system answers.
        manager.requestPermissions(air);
        // Permission is granted in the shadow before the broadcast, so the receiver sees it when
        // the looper idle delivers the intent.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent("com.example.arglass.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.granted.size());

        GlassesSession session = manager.openSession(recorder.granted.get(0), DeviceMode.IMU, recorder);
        assertNotNull(session);
        // Waits up to 3 s, measured with nanoTime, for at least 20 samples.
        long deadline = System.nanoTime() + 3_000_000_000L;
        while (recorder.samples.size() < 20 && System.nanoTime() < deadline) {
            Thread.sleep(10);
        }
        // On failure the message shows the sample count and any errors reported.
        assertTrue("samples " + recorder.samples.size() + " errors " + recorder.errors, recorder.samples.size() >= 20);
        SensorSample last = recorder.samples.get(recorder.samples.size() - 1);
        // Zero tolerance: gyro must match what was set, and accel must match the device's own
        // accel value.
        assertArrayEquals(new float[] {0f, 0.7f, 0f}, last.gyro, 0f);
        assertArrayEquals(glasses.accel, last.accel, 0f);

        manager.close();
        // Closing the manager must close the device too.
        assertTrue(!glasses.open);
    }
}
