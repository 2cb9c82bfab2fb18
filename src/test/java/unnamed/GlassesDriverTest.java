package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;

import com.nortevo.arglass.StandInXrealAir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Driver choice and XREAL IMU packet decoding, against the stand-in XREAL Air. */
@RunWith(RobolectricTestRunner.class)
public final class GlassesDriverTest {

    @Test
    public void theFirstDriverThatKnowsTheDeviceIsChosen() {
        UsbDevice air = StandInXrealAir.device("/dev/bus/usb/001/002");
        UsbDeviceConnector chosen = null;
        DeviceInfo info = null;
        for (Object driver : DeviceRegistry.drivers) {
            info = ((UsbDeviceConnector) driver).getDeviceInfo(air);
            if (info != null) {
                chosen = (UsbDeviceConnector) driver;
                break;
            }
        }
        assertSame(XrealAirDriverFactory.INSTANCE, chosen);
        assertEquals("xreal_air", info.id);
        assertEquals("XREAL Air", info.displayName());
        assertTrue(info.features.contains(ArCapability.IMU));
        assertSame(chosen, DeviceRegistry.driverFor(info));

        UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1234, 0x5678, 0, 0, 0, "Other", "Other",
                "1.0", new UsbConfiguration[0], "other", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "other";
                    }
                });
        for (Object driver : DeviceRegistry.drivers) {
            assertNull(((UsbDeviceConnector) driver).getDeviceInfo(other));
        }
    }

    @Test
    public void anImuPacketDecodesIntoASample() {
        StandInXrealAir glasses = new StandInXrealAir().install();
        glasses.open = true;
        glasses.gyro = new float[] {0f, 0.5f, 0f};
        byte[] packet = glasses.xrealReadImu(1, 10);

        SensorSample sample = ImuPacketCodec.decodeImuSample(packet, 42L);

        assertArrayEquals(new float[] {0f, 0.5f, 0f}, sample.gyro, 0f);
        assertArrayEquals(glasses.accel, sample.accel, 0f);
        assertArrayEquals(glasses.magnetic, sample.magnetic, 0f);
        assertEquals(42L, sample.hostTimestamp);
        assertEquals(1, sample.kind);
        assertTrue(sample.metadata.magneticFieldFresh);
    }
}
