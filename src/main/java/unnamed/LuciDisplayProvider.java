/*
 * Singleton USB connector for one vendor's glasses. It recognizes two product IDs, describes them
 * with a fixed DeviceInfo that lists two 60 Hz display modes, and opens either a HID-only source
 * or a full display session. getDeviceInfo tests vendor ID 11312 and writes the same value into
 * its result. connect reuses the shared default path in UsbDeviceConnector, while open picks the
 * session type from the requested mode.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public final class LuciDisplayProvider implements UsbDeviceConnector {
    public static final LuciDisplayProvider INSTANCE = new LuciDisplayProvider();
    /**
     * getDeviceInfo rejects any product ID from this vendor other than 0x1030 and 0x1031.
     */
    public static final Set<Integer> SUPPORTED_PRODUCT_IDS = SetUtils.setOf(new Integer[]{0x1030, 0x1031});
    public static final Capabilities IMMERS_S_PROFILE = new Capabilities(
        new SensorInfo(-0.5495727f, 0.5495727f, 0.29624254f, -0.29624254f),
        FovSource.VENDOR_RENDERING_PROFILE,
        "luci.ivrview.immers-s",
        null,
        null
    );
    public static final GlassesDisplayProfile MODE_2D_1080P = new GlassesDisplayProfile(
        "luci_display_mode_2d_1920_1080_60",
        1920,
        1080,
        60,
        DisplayKind.MONO_2D,
        null,
        96
    );
    /**
     * 3840 is twice the 2D width of 1920, so each half of the frame matches the 2D mode's size.
     */
    public static final GlassesDisplayProfile MODE_SBS_3D_1080P = new GlassesDisplayProfile(
        "luci_display_mode_full_sbs_3840_1080_60",
        3840,
        1080,
        60,
        DisplayKind.FULL_SBS_3D,
        null,
        96
    );
    public static final List<GlassesDisplayProfile> DISPLAY_MODES = java.util.Arrays.asList(
        new GlassesDisplayProfile[]{MODE_2D_1080P, MODE_SBS_3D_1080P}
    );

    @Override
    public String getId() {
        return "luci_display";
    }

    @Override
    public List getDevices() {
        // Always returns the shared empty list.
        return EmptyCollections.EMPTY_LIST;
    }

    @Override
    public DeviceInfo getDeviceInfo(final UsbDevice device) {
        // Null means this connector does not handle the device; both the vendor and the product
        // must match.
        if (device.getVendorId() != 11312) {
            return null;
        }
        if (!SUPPORTED_PRODUCT_IDS.contains(device.getProductId())) {
            return null;
        }
        return new DeviceInfo(
            "luci_display",
            "LUCI",
            device.getProductId() == 4145
                ? "Immers S"
                : "Display",
            Integer.valueOf(11312),
            Integer.valueOf(device.getProductId()),
            SetUtils.setOf(new ArCapability[]{
                ArCapability.IMU,
                ArCapability.DISPLAY_MODE,
                ArCapability.DISPLAY_RESOLUTION
            }),
            "luci_display",
            DISPLAY_MODES,
            MODE_2D_1080P,
            MODE_SBS_3D_1080P,
            true,
            new SensorConfig(6, new SpacePair(7)),
            new ProfileOptions(
                null,
                null,
                "XYZ 采用右/上/后约定（Immers S 已佩戴验证），逐台 IMU 安装角未知",
                3
            ),
            "luci.hid.imu.v1",
            false,
            32768
        );
    }

    @Override
    public DeviceMode createConfig(final boolean display3dEnabled) {
        // The 3D flag is ignored; every device gets DeviceMode.ALL.
        return DeviceMode.ALL;
    }

    @Override
    public DeviceSession connect(
        final ConnectivityManager connectivityManager,
        final UsbManager usbManager,
        final UsbDevice device,
        final DeviceInfo info,
        final DeviceMode mode,
        final GatedExecutor executor,
        final ErrorListener errorListener
    ) throws InterruptedException {
        return UsbDeviceConnector.connectDefault(this, usbManager, device, info, mode, executor, errorListener);
    }

    @Override
    public DeviceSession open(
        final UsbManager usbManager,
        final UsbDevice device,
        final DeviceInfo info,
        final DeviceMode mode,
        final Executor eventExecutor,
        final DeviceCallback callback
    ) {
        // Arguments are validated before any session is built.
        UsbDeviceConnector.checkArgs(usbManager, device, info, mode, eventExecutor);
        // DISPLAY_MODE opens only the HID source. Every other mode, ALL included, gets the full
        // display session with the fixed sensor profile.
        if (mode == DeviceMode.DISPLAY_MODE) {
            return new UsbHidSource(
                usbManager,
                device,
                info,
                false
            );
        }
        return new UsbDisplaySession(
            usbManager,
            device,
            eventExecutor,
            callback,
            info,
            mode,
            IMMERS_S_PROFILE
        );
    }
}
