package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The glasses drivers, in the order GlassesManager asks them to recognise a USB device, and the
 * listeners told when a driver's own device list changes.
 */
public final class DeviceRegistry {
    public static final List drivers = List.of(
            XrealAirDriverFactory.INSTANCE,
            XrealXbxA01Device.INSTANCE,
            DeviceVariant.RAYNEO_AIR_3_4,
            DeviceVariant.RAYNEO_GT,
            DeviceVariant.ROKID_MAX_2,
            DeviceVariant.VITURE_CARINA,
            DeviceVariant.VITURE_GEN1,
            DeviceVariant.VITURE_GEN2,
            DeviceVariant.XREAL_AIR_2_ULTRA,
            LuciDisplayProvider.INSTANCE,
            SimulatedDriverFactory.INSTANCE);

    public static final List listeners = new CopyOnWriteArrayList();

    /** The XREAL MCU display modes, which the XBX A01 shares with the Air family. */
    public static final ArrayList displayModes = XrealAirModes.modeNames;

    private DeviceRegistry() {
    }

    /** The driver whose getId() equals the model's driverId. */
    public static UsbDeviceConnector driverFor(DeviceInfo info) {
        for (Object driver : drivers) {
            if (((UsbDeviceConnector) driver).getId().equals(info.driverId)) {
                return (UsbDeviceConnector) driver;
            }
        }
        throw new IllegalArgumentException("No glasses driver " + info.driverId);
    }
}
