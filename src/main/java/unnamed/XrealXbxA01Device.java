package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Driver for two products under USB vendor id 13080; the product id picks the spec.
 */
public final class XrealXbxA01Device implements DeviceDriver {

   public static final XrealXbxA01Device INSTANCE = new XrealXbxA01Device();
   /**
    * Product 1088 maps to spec code 6 and product 1090 to spec code 7.
    */
   public static final Map PRODUCTS = MapFactory.mapOf(new DeviceEntry(1088, new DeviceSpec(6, "xreal_xbx_a01", "XBX A01")), new DeviceEntry(1090, new DeviceSpec(7, "xreal_xbx_a01_plus", "XBX A01 Plus")));

   @Override
   public final DeviceProfile getDeviceInfo(UsbDevice device) {
      // Returns null unless both the vendor id and a listed product id match.
      if (device.getVendorId() == 13080) {
         DeviceSpec spec = (DeviceSpec)PRODUCTS.get(Integer.valueOf(device.getProductId()));
         if (spec != null) {
            ArrayList displays = DeviceRegistry.displayModes;
            String id = spec.id;
            String name = spec.name;
            Integer vendorId = 13080;
            Integer productId = device.getProductId();
            Set features = ArrayUtil.setOf(new FeatureType[]{FeatureType.IMU, FeatureType.DISPLAY_MODE, FeatureType.DISPLAY_RESOLUTION, FeatureType.CALIBRATED_TIMEWARP_MESH});

            // first 60 Hz mono mode
            DisplayMode monoMode = null;
            // Both searches take the first 60 Hz match in list order; either mode stays null if
            // none exists.
            for (int index = 0; index < displays.size(); index++) {
               DisplayMode mode = (DisplayMode)displays.get(index);
               if (mode.viewType == ViewType.MONO_2D && mode.refreshRate == 60) {
                  monoMode = mode;
                  break;
               }
            }

            // first 60 Hz side-by-side mode
            DisplayMode sbsMode = null;
            for (int index = 0; index < displays.size(); index++) {
               DisplayMode mode = (DisplayMode)displays.get(index);
               if (mode.viewType == ViewType.FULL_SBS_3D && mode.refreshRate == 60) {
                  sbsMode = mode;
                  break;
               }
            }

            SensorConfig sensorConfig = new SensorConfig(9, SensorDefaults.DEFAULT);
            // The spec's code becomes the calibration source, so each product keeps its own
            // calibration.
            ProfileOptions options = new ProfileOptions(new CalibrationSource(spec.code), null, null, 14);
            // The driver id passed here must stay equal to getId().
            return new DeviceProfile(id, "XREAL", name, vendorId, productId, features, "xreal_xbx_a01", displays, monoMode, sbsMode, true, sensorConfig, options, null, false, 57344);
         }
      }
      return null;
   }

   @Override
   public final UsageMode createConfig(boolean readOnly) {
      return UsageMode.ALL;
   }


   @Override
   public final UsbSession connect(ConnectivityManager cm, UsbManager manager, UsbDevice device, DeviceProfile profile, UsageMode usageMode, ConnectListener handler, ErrorListener errorHandler) throws InterruptedException {
      return MessageFormat.connect(this, manager, device, profile, usageMode, handler, errorHandler);
   }

   @Override
   public final UsbSession open(UsbManager manager, UsbDevice device, DeviceProfile profile, UsageMode usageMode, Executor handler, SessionListener listener) {
      MessageFormat.checkOpen(manager, device, profile, usageMode, handler);
      // Throws NullPointerException on a null listener before any session is built.
      listener.getClass();
      DeviceRegistry registry = DeviceRegistry.INSTANCE;
      return new XrealSession(manager, device, profile, usageMode, handler, listener);
   }

   @Override
   public final List getDevices() {
      return EmptyList.INSTANCE;
   }

   @Override
   public final String getId() {
      return "xreal_xbx_a01";
   }

}
