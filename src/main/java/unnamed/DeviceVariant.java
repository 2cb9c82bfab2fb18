/*
 * One connector per supported glasses model, selected by the kind code held by each shared
 * constant. Each method switches on kind to return that model's id, to probe a UsbDevice for a
 * matching DeviceInfo, to open a model-specific session, and to pick a default DeviceMode. A
 * device is normally recognised with getDeviceInfo, and the returned descriptor is then passed to
 * open or connect. connect funnels through UsbDeviceConnector.connectDefault and hands over this
 * variant.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public final class DeviceVariant implements UsbDeviceConnector {
    /**
     * Shared singletons whose kind values run from 0 to 6 in declaration order; every switch below
     * sends kind 6, and any unlisted value, through its default branch.
     */
    public static final DeviceVariant RAYNEO_AIR_3_4 = new DeviceVariant(0);
    public static final DeviceVariant RAYNEO_GT = new DeviceVariant(1);
    public static final DeviceVariant ROKID_MAX_2 = new DeviceVariant(2);
    public static final DeviceVariant VITURE_CARINA = new DeviceVariant(3);
    public static final DeviceVariant VITURE_GEN1 = new DeviceVariant(4);
    public static final DeviceVariant VITURE_GEN2 = new DeviceVariant(5);
    public static final DeviceVariant XREAL_AIR_2_ULTRA = new DeviceVariant(6);

    public final int kind;

    public DeviceVariant(int kind) {
        this.kind = kind;
    }

    /**
     * Ids match the profile key passed into each DeviceInfo, except that the gen2 kind may build a
     * descriptor whose own id is viture_beast.
     */
    @Override
    public String getId() {
        switch (kind) {
            case 0:
                return "rayneo_air_3_4_family";
            case 1:
                return "rayneo_gt_family";
            case 2:
                return "rokid_max_2";
            case 3:
                return "viture_carina";
            case 4:
                return "viture_gen1";
            case 5:
                return "viture_gen2";
            default:
                return "xreal_air_2_ultra";
        }
    }

    /**
     * Every variant reports the same shared empty list.
     */
    @Override
    public List getDevices() {
        return EmptyListHolder.INSTANCE;
    }

    /**
     * Acts as a probe: returns null when the device does not belong to this variant, otherwise a
     * descriptor with the model's capability set and its sensor and profile settings. Fixed models
     * match an exact vendor/product pair, while the three VITURE kinds defer matching to
     * ComponentChecks.findProduct with their protocol generation.
     */
    @Override
    public DeviceInfo getDeviceInfo(UsbDevice usbDevice) {
        switch (kind) {
            case 0: {
                // Both RayNeo kinds use product 44880, so only the vendor id (7099 here, 14657 for
                // kind 1) tells them apart.
                if (usbDevice.getVendorId() != 7099 || usbDevice.getProductId() != 44880) return null;
                Set<ArCapability> caps = SetUtils.setOf(
                        new ArCapability[]{
                                ArCapability.IMU,
                                ArCapability.DISPLAY_RESOLUTION,
                                ArCapability.DISPLAY_MODE});
                return new DeviceInfo(
                        "rayneo_air_3_4_family", "RayNeo", "Air family (board probe required)",
                        usbDevice.getVendorId(), usbDevice.getProductId(), caps,
                        "rayneo_air_3_4_family",
                        RayneoTags.tags, null, null, true,
                        new SensorConfig(6, new SpacePair(7)),
                        new ProfileOptions(null, null, null, 11),
                        null, false, 58112);
            }
            // GT declares only IMU and resolution, with no display-mode capability and no mode
            // list.
            case 1: {
                if (usbDevice.getVendorId() != 14657 || usbDevice.getProductId() != 44880) return null;
                Set<ArCapability> caps = SetUtils.setOf(
                        new ArCapability[]{
                                ArCapability.IMU,
                                ArCapability.DISPLAY_RESOLUTION
                        });
                return new DeviceInfo(
                        "rayneo_gt_family", "RayNeo", "GT / GT Max",
                        usbDevice.getVendorId(), usbDevice.getProductId(),
                        caps,
                        "rayneo_gt_family",
                        null, null, null, false,
                        new SensorConfig(9,
                                new SpacePair(CoordinateSpace.FACTORY, CoordinateSpace.FACTORY, CoordinateSpace.NONE)),
                        new ProfileOptions(null, null, null, 11),
                        null, false, 58240);
            }
            // Rokid matches only vendor 1234 and product 8194, and declares an empty capability
            // set plus a raw stream name instead of sensor and profile settings.
            case 2:
                if (usbDevice.getVendorId() != 1234 || usbDevice.getProductId() != 8194) return null;
                return new DeviceInfo(
                        "rokid_max_2", "Rokid",
                        "Max 2", 1234, 8194, EmptySetHolder.value,
                        "rokid_max_2",
                        null, null, null, false, null, null,
                        "rokid.max2.high-speed-0x11.raw", false, 56192
                );
            // For the Carina and gen1 kinds, a null from findProduct becomes the probe's null; a
            // match is turned into a descriptor by the shared builder.
            case 3: {
                VitureProduct p = ComponentChecks.findProduct(usbDevice, ProtocolGeneration.CARINA);
                return p != null ? ComponentChecks.buildDeviceInfo(usbDevice, "viture_carina", p) : null;
            }
            case 4: {
                VitureProduct p = ComponentChecks.findProduct(usbDevice, ProtocolGeneration.GEN1_V1);
                return p != null ? ComponentChecks.buildDeviceInfo(usbDevice, "viture_gen1", p) : null;
            }
            case 5: {
                VitureProduct p = ComponentChecks.findProduct(usbDevice, ProtocolGeneration.GEN2_V2);
                if (p == null) return null;
                // Products without nativeDof reuse the shared builder. Those with it get a
                // hand-built descriptor that adds the camera capability and uses a fixed vendor id
                // 13770 instead of the device's, together with the device's product id.
                if (!p.nativeDof) return ComponentChecks.buildDeviceInfo(usbDevice, "viture_gen2", p);
                String name = p.name;
                return new DeviceInfo(
                        "viture_beast", "VITURE", name, 13770,
                        usbDevice.getProductId(),
                        SetUtils.setOf(new ArCapability[]{
                                ArCapability.IMU, ArCapability.DISPLAY_MODE,
                                ArCapability.DISPLAY_RESOLUTION, ArCapability.CAMERA}),
                        "viture_gen2",
                        null, null, null,
                        true, new SensorConfig(9, new SpacePair(7)),
                        new ProfileOptions(null, null, null, 7),
                        "viture.v2.raw", false, 49152
                );
            }
            default: {
                // Kind 6, and any unlisted kind, matches only vendor 13080 with product 1062.
                if (usbDevice.getVendorId() != 13080 || usbDevice.getProductId() != 1062) return null;
                Set<ArCapability> caps = SetUtils.setOf(new ArCapability[]{
                        ArCapability.IMU,
                        ArCapability.DISPLAY_MODE,
                        ArCapability.DISPLAY_RESOLUTION
                });
                // The descriptor takes the whole mode list, its first entry as the default, and
                // one side-by-side entry. get(0) throws IndexOutOfBoundsException if the list is
                // empty.
                ArrayList modes = XrealAirModes.modeNames;
                GlassesDisplayProfile defaultMode = (GlassesDisplayProfile) modes.get(0);
                // First full side-by-side 3D mode at 72
                GlassesDisplayProfile sbsMode = null;
                // The scan stops at the first match, so a later qualifying entry is never used;
                // with no match, null goes into the descriptor.
                for (int i = 0; i < modes.size(); i++) {
                    GlassesDisplayProfile mode = (GlassesDisplayProfile) modes.get(i);
                    if (mode.layout == DisplayKind.FULL_SBS_3D && mode.refreshRateHz == 72) {
                        sbsMode = mode;
                        break;
                    }
                }
                return new DeviceInfo(
                        "xreal_air_2_ultra", "XREAL",
                        "Air 2 Ultra", 13080, 1062,
                        caps,
                        "xreal_air_2_ultra",
                        modes, defaultMode, sbsMode,
                        true, new SensorConfig(9,
                                new SpacePair(CoordinateSpace.FACTORY, CoordinateSpace.FACTORY, CoordinateSpace.FACTORY)),
                        new ProfileOptions(new CalibrationSource(5), null,
                                "Air 2 Ultra: SDK Flora/kind-5 factory path; wearer validation pending", 6),
                        null, false, 57344
                );
            }
        }
    }

    /**
     * Each branch validates its arguments with UsbDeviceConnector.checkArgs first, then builds the
     * session class for that model. Branches that return null after Logger2.fail reach that return
     * only if fail itself returns.
     */
    @Override
    public final DeviceSession open(UsbManager usbManager,
                                    UsbDevice usbDevice,
                                    DeviceInfo deviceDescriptor,
                                    DeviceMode deviceMode,
                                    Executor executor,
                                    DeviceCallback devListener) throws InterruptedException {
        switch (kind) {
            case 0: {
                UsbDeviceConnector.checkArgs(usbManager, usbDevice, deviceDescriptor, deviceMode, executor);
                // Air family accepts only IMU, ALL or DISPLAY_MODE; any other mode is reported and
                // yields null. The session is given the AIR HID mode.
                if (deviceMode != DeviceMode.IMU && deviceMode != DeviceMode.ALL
                        && deviceMode != DeviceMode.DISPLAY_MODE) {
                    Logger2.fail("RayNeo does not expose this session feature");
                    return null;
                }
                return new RayneoSession(
                        usbManager, usbDevice, deviceDescriptor, executor, devListener,
                        BluetoothSupport.listOf(HidMode.AIR), deviceMode);
            }
            case 1: {
                UsbDeviceConnector.checkArgs(usbManager, usbDevice, deviceDescriptor, deviceMode, executor);
                // GT accepts only IMU or ALL, and its session is given both Gemini HID modes,
                // composite first.
                if (deviceMode != DeviceMode.IMU && deviceMode != DeviceMode.ALL) {
                    Logger2.fail("RayNeo Gemini open protocol currently exposes IMU only");
                    return null;
                }
                return new RayneoSession(
                        usbManager, usbDevice, deviceDescriptor, executor, devListener,
                        ExceptionUtils.toList(new HidMode[]{
                                HidMode.GEMINI_COMPOSITE,
                                HidMode.GEMINI_SINGLE_HID}), deviceMode);
            }
            case 2:
                UsbDeviceConnector.checkArgs(usbManager, usbDevice, deviceDescriptor, deviceMode, executor);
                return new RokidMax2ImuDevice(usbManager, usbDevice, deviceDescriptor, deviceMode, executor, devListener);
            case 3:
                UsbDeviceConnector.checkArgs(usbManager, usbDevice, deviceDescriptor, deviceMode, executor);
                // The Carina capture is built without the executor, though checkArgs still
                // receives it.
                return new CarinaImuCapture(usbManager, usbDevice, deviceDescriptor, deviceMode, devListener);
            case 4: {
                UsbDeviceConnector.checkArgs(usbManager, usbDevice, deviceDescriptor, deviceMode, executor);
                // Dispatch relies on DeviceMode declaration order. Ordinal 1 gets a
                // VitureUsbDevice with the executor, ordinal 3 gets one without it, and every
                // other ordinal gets a UsbImuDevice, so reordering DeviceMode changes which class
                // is built.
                int ordinal = deviceMode.ordinal();
                return ordinal != 1
                        ? ordinal != 3
                        ? new UsbImuDevice(usbManager, usbDevice, deviceDescriptor, devListener)
                        : new VitureUsbDevice(usbManager, usbDevice, devListener)
                        : new VitureUsbDevice(usbManager, usbDevice, executor, devListener);
            }
            case 5: {
                UsbDeviceConnector.checkArgs(usbManager, usbDevice, deviceDescriptor, deviceMode, executor);
                // The gen2 product is looked up again from the device. Without a match no session
                // is built, and Logger2.fail is called before the null is returned.
                VitureProduct p = ComponentChecks.findProduct(usbDevice, ProtocolGeneration.GEN2_V2);
                DeviceSession session = p != null
                        ? new VitureV2Device(usbManager, usbDevice, deviceDescriptor, deviceMode, executor, devListener)
                        : null;
                if (session == null) {
                    Logger2.fail("Required value was null.");
                }
                return session;
            }
            default:
                UsbDeviceConnector.checkArgs(usbManager, usbDevice, deviceDescriptor, deviceMode, executor);
                return new UsbDeviceSession(usbManager, usbDevice, deviceDescriptor, deviceMode, executor, devListener);
        }
    }

    /**
     * connectDefault receives this variant alongside the USB arguments; connManager is not
     * forwarded.
     */
    @Override
    public final DeviceSession connect(
            ConnectivityManager connManager, UsbManager usbManager, UsbDevice usbDevice,
            DeviceInfo deviceDescriptor, DeviceMode deviceMode, GatedExecutor gatedExecutor,
            ErrorListener devListener) throws InterruptedException {
        return UsbDeviceConnector.connectDefault(
                this, usbManager, usbDevice, deviceDescriptor, deviceMode, gatedExecutor, devListener);
    }

    /**
     * Only the gen2 kind varies, with arMode true selecting SINGLE_BUFFER_TRACKING and false
     * selecting ALL; every other kind returns ALL regardless.
     */
    @Override
    public final DeviceMode createConfig(boolean arMode) {
        switch (kind) {
            case 5:
                return arMode ? DeviceMode.SINGLE_BUFFER_TRACKING : DeviceMode.ALL;
            default:
                return DeviceMode.ALL;
        }
    }
}
