/*
 * Recognizes XREAL Air glasses over USB and opens sessions for them. getDeviceInfo accepts only
 * vendor id 13080 with a product id present in PRODUCTS. It then builds a DeviceInfo from the
 * matched identity, the shared XrealAirModes profile list and a fixed capability set. connect
 * defers to UsbDeviceConnector's default path, while open checks its arguments and creates a
 * UsbDeviceSession directly; getDevices always returns an empty collection.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * XREAL Air 系列驱动工厂；只用厂商 / 产品 id 判别设备。
 */
public final class XrealAirDriverFactory implements UsbDeviceConnector {

    public static final XrealAirDriverFactory INSTANCE = new XrealAirDriverFactory();

    public static final Map PRODUCTS;

    static {
        // Each product id is paired with an identity whose modelId, name and hardwareKind feed
        // DeviceInfo and the calibration source.
        FrameSpan air = new FrameSpan(1060,
                new DeviceIdentity(2, "xreal_air", "Air"));
        FrameSpan air2 = new FrameSpan(1064,
                new DeviceIdentity(4, "xreal_air_2", "Air 2"));
        FrameSpan air2Pro = new FrameSpan(1074,
                new DeviceIdentity(3, "xreal_air_2_pro", "Air 2 Pro"));
        PRODUCTS = MapUtils.mapOf(air, air2, air2Pro);
    }

    @Override
    public DeviceInfo getDeviceInfo(UsbDevice device) {
        // Any other vendor, or a product id missing from PRODUCTS, ends in a null return.
        if (device.getVendorId() == 13080) {
            // The id is boxed to Integer for the lookup, so PRODUCTS needs Integer keys for a hit;
            // 1064, for instance, resolves to the identity paired with it above.
            Integer productKey = device.getProductId();
            DeviceIdentity identity = (DeviceIdentity) PRODUCTS.get(productKey);
            if (identity != null) {
                ArrayList profiles = XrealAirModes.modeNames;
                String modelId = identity.modelId;
                String name = identity.name;
                int productId = device.getProductId();
                ArCapability[] features = new ArCapability[]{ArCapability.IMU, ArCapability.DISPLAY_MODE, ArCapability.DISPLAY_RESOLUTION};
                Set featureSet = SetUtils.setOf(features);
                Iterator monoIterator = profiles.iterator();
                GlassesDisplayProfile monoProfile;
                // Picks the first profile whose layout is MONO_2D; if there is none, the loop ends
                // with monoProfile null.
                do {
                    if (!monoIterator.hasNext()) {
                        monoProfile = null;
                        break;
                    }
                    monoProfile = (GlassesDisplayProfile) monoIterator.next();
                } while (monoProfile.layout != DisplayKind.MONO_2D);
                Iterator sbsIterator = profiles.iterator();
                GlassesDisplayProfile sbsProfile;
                // The same search for FULL_SBS_3D, using a fresh iterator so that it scans the
                // whole list independently of the first search.
                do {
                    if (!sbsIterator.hasNext()) {
                        sbsProfile = null;
                        break;
                    }
                    sbsProfile = (GlassesDisplayProfile) sbsIterator.next();
                } while (sbsProfile.layout != DisplayKind.FULL_SBS_3D);
                ProfileOptions profileOptions = new ProfileOptions(new CalibrationSource(identity.hardwareKind), null, null, 14);
                return new DeviceInfo(modelId,
                        "XREAL",
                        name,
                        13080,
                        productId,
                        featureSet,
                        "xreal_air",
                        profiles,
                        monoProfile,
                        sbsProfile,
                        true,
                        new SensorConfig(9, new SpacePair(
                                (CoordinateSpace) CoordinateSpace.FACTORY,
                                (CoordinateSpace) CoordinateSpace.FACTORY,
                                (CoordinateSpace) CoordinateSpace.FACTORY)),
                        profileOptions,
                        null,
                        false,
                        57344);
            }
        }
        return null;
    }

    @Override
    public List getDevices() {
        // Enumeration yields nothing here; recognition happens in getDeviceInfo for a UsbDevice
        // passed in by the caller.
        return EmptyCollections.INSTANCE;
    }

    @Override
    public String getId() {
        return "xreal_air";
    }

    @Override
    public DeviceMode createConfig(boolean includeImu) {
        // includeImu is ignored, and every request gets DeviceMode.ALL.
        return DeviceMode.ALL;
    }

    @Override
    public DeviceSession connect(
            ConnectivityManager connectivityManager, UsbManager usbManager, UsbDevice device, DeviceInfo info,
            DeviceMode mode, GatedExecutor gatedExecutor, ErrorListener errorListener) throws InterruptedException {

        // Delegates to the interface's default connection path with this factory as the connector;
        // the ConnectivityManager is not passed on.
        return UsbDeviceConnector.connectDefault(this, usbManager, device, info, mode, gatedExecutor, errorListener);
    }

    @Override
    public DeviceSession open(
            UsbManager usbManager, UsbDevice device, DeviceInfo info, DeviceMode mode,
            Executor executor, DeviceCallback service) {

        UsbDeviceConnector.checkArgs(usbManager, device, info, mode, executor);
        List modes = XrealAirModes.modes;
        return new UsbDeviceSession(usbManager, device, info, mode, executor, service);
    }
}
