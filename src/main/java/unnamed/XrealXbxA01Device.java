/*
 * Describes one USB glasses model family and opens sessions to it. getDeviceInfo matches a
 * UsbDevice by vendor and product id and builds a DeviceInfo with display modes and capabilities.
 * connect and open then take that profile to start a session. The class is used as a singleton
 * through INSTANCE.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public final class XrealXbxA01Device implements UsbDeviceConnector {

   public static final XrealXbxA01Device INSTANCE = new XrealXbxA01Device();
   /**
    * Keys are product ids; each maps to that product's model id, display name and hardware kind.
    */
   public static final Map PRODUCTS = MapUtils.mapOf(new FrameSpan(1088, new DeviceIdentity(6, "xreal_xbx_a01", "XBX A01")), new FrameSpan(1090, new DeviceIdentity(7, "xreal_xbx_a01_plus", "XBX A01 Plus")));

   @Override
   public final DeviceInfo getDeviceInfo(UsbDevice device) {
      // Other vendors return null right away, before the product lookup.
      if (device.getVendorId() == 13080) {
         DeviceIdentity spec = (DeviceIdentity)PRODUCTS.get(Integer.valueOf(device.getProductId()));
         // An unknown product id from this vendor also returns null.
         if (spec != null) {
            ArrayList displays = DeviceRegistry.displayModes;
            String id = spec.modelId;
            String name = spec.name;
            Integer vendorId = 13080;
            Integer productId = device.getProductId();
            Set features = SetUtils.setOf(new ArCapability[]{ArCapability.IMU, ArCapability.DISPLAY_MODE, ArCapability.DISPLAY_RESOLUTION, ArCapability.CALIBRATED_TIMEWARP_MESH});

            // first 60 Hz mono mode
            GlassesDisplayProfile monoMode = null;
            // Picks the first 60 Hz MONO_2D mode in registry order; it stays null if there is
            // none.
            for (int index = 0; index < displays.size(); index++) {
               GlassesDisplayProfile mode = (GlassesDisplayProfile)displays.get(index);
               if (mode.layout == DisplayKind.MONO_2D && mode.refreshRateHz == 60) {
                  monoMode = mode;
                  break;
               }
            }

            // first 60 Hz side-by-side mode
            GlassesDisplayProfile sbsMode = null;
            // Same search for FULL_SBS_3D; the two searches are independent, so either result can
            // be null on its own.
            for (int index = 0; index < displays.size(); index++) {
               GlassesDisplayProfile mode = (GlassesDisplayProfile)displays.get(index);
               if (mode.layout == DisplayKind.FULL_SBS_3D && mode.refreshRateHz == 60) {
                  sbsMode = mode;
                  break;
               }
            }

            SensorConfig sensorConfig = new SensorConfig(9, new SpacePair(7));
            // The calibration source comes from the matched product's hardwareKind, so the two
            // products differ here as well as in id and name.
            ProfileOptions options = new ProfileOptions(new CalibrationSource(spec.hardwareKind), null, null, 14);
            return new DeviceInfo(id, "XREAL", name, vendorId, productId, features, "xreal_xbx_a01", displays, monoMode, sbsMode, true, sensorConfig, options, null, false, 57344);
         }
      }
      return null;
   }

   @Override
   public final DeviceMode createConfig(boolean readOnly) {
      // Returns DeviceMode.ALL whatever readOnly is.
      return DeviceMode.ALL;
   }


   @Override
   public final DeviceSession connect(ConnectivityManager cm, UsbManager manager, UsbDevice device, DeviceInfo profile, DeviceMode usageMode, GatedExecutor handler, ErrorListener errorHandler) throws InterruptedException {
      // Hands off to the shared default connection routine, passing this connector as itself.
      return UsbDeviceConnector.connectDefault(this, manager, device, profile, usageMode, handler, errorHandler);
   }

   @Override
   public final DeviceSession open(UsbManager manager, UsbDevice device, DeviceInfo profile, DeviceMode usageMode, Executor handler, DeviceCallback listener) {
      UsbDeviceConnector.checkArgs(manager, device, profile, usageMode, handler);
      // Calling getClass on the listener throws a NullPointerException when it is null, before a
      // session is created.
      listener.getClass();
      return new UsbDeviceSession(manager, device, profile, usageMode, handler, listener);
   }

   @Override
   public final List getDevices() {
      // Does not enumerate attached devices; it returns a shared empty-list instance.
      return EmptyListHolder.INSTANCE;
   }

   @Override
   public final String getId() {
      // The same id string is passed into every DeviceInfo that getDeviceInfo builds.
      return "xreal_xbx_a01";
   }

}
