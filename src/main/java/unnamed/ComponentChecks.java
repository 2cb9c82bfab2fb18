package unnamed;

import android.hardware.usb.UsbDevice;

/** Matches VITURE devices against the product table and describes them. */
public final class ComponentChecks {
    private ComponentChecks() {
    }

    /** The product of a VITURE device that speaks the given protocol generation, else null. */
    public static VitureProduct findProduct(UsbDevice device, ProtocolGeneration generation) {
        if (device.getVendorId() != ProductRegistry.VENDOR_ID) {
            return null;
        }
        VitureProduct product = (VitureProduct) ProductRegistry.products.get(device.getProductId());
        return product != null && product.family == generation ? product : null;
    }

    /** The shared VITURE descriptor: IMU and display control, raw capture per generation. */
    public static DeviceInfo buildDeviceInfo(UsbDevice device, String driverId, VitureProduct product) {
        String raw = product.family == ProtocolGeneration.CARINA ? "viture.carina.counts"
                : product.family == ProtocolGeneration.GEN1_V1 ? "viture.v1.raw" : "viture.v2.raw";
        return new DeviceInfo(driverId, "VITURE", product.name, ProductRegistry.VENDOR_ID, device.getProductId(),
                SetUtils.setOf(new ArCapability[]{ArCapability.IMU, ArCapability.DISPLAY_MODE, ArCapability.DISPLAY_RESOLUTION}),
                driverId, null, null, null, true,
                new SensorConfig(product.rawAxes != null ? product.rawAxes : 6, new SpacePair(7)),
                new ProfileOptions(null, null, null, 7), raw, false, 128);
    }
}
