/*
 * Produces one value per invoke() call according to kind: a unit instance, the device's usable
 * hardware H.264 decoders, several serializers and descriptors, a Han-to-Latin transliterator, a
 * reflective handle to WifiP2pManager.setWifiP2pChannels, a serial descriptor for kotlin.Unit, an
 * empty list, or the current time for any kind outside 0 to 10, negative kinds included. Lookups
 * that can fail on a given device end in an empty list or null rather than an exception, and
 * nothing is cached between calls.
 */
package unnamed;

import android.icu.text.Transliterator;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Each kind yields one value from invoke(). Kinds above 10 return the current time in
 * milliseconds.
 */
public final class ValueFactory implements CastController {
   public final int kind;

   public ValueFactory(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         return UnitValue.INSTANCE;
      case 1: {
         Iterable codecInfos;
         try {
            // The argument 0 is REGULAR_CODECS, and a RuntimeException while listing leaves an
            // empty list of candidates.
            MediaCodecInfo[] infos = (new MediaCodecList(0)).getCodecInfos();
            codecInfos = ByteArrayUtil.asList(infos);
         } catch (RuntimeException e) {
            codecInfos = EmptyCollections.INSTANCE;
         }

         ArrayList decoders = new ArrayList();

         // hardware H.264 decoders that are neither aliases nor secure-only
         for (MediaCodecInfo info : (Iterable<MediaCodecInfo>)codecInfos) {
            CodecInfoPair pair = null;
            if (!info.isEncoder()) {
               boolean hardware;
               // From API 29 the platform flags decide, while earlier releases fall back to name
               // patterns for the Google and Android software codecs and any name containing .sw.
               if (Build.VERSION.SDK_INT >= 29) {
                  hardware = info.isHardwareAccelerated() && !info.isSoftwareOnly();
               } else {
                  String name = info.getName().toLowerCase(Locale.ROOT);
                  hardware = !(name.startsWith("omx.google.") || name.startsWith("c2.android.") || TextUtils2.contains((CharSequence)name, (CharSequence)".sw.", false));
               }

               if (hardware) {
                  String[] supportedTypes = info.getSupportedTypes();
                  // Only the first video/avc entry counts. An alias, a .secure name or missing
                  // capabilities ends the search with pair still null, so the codec is left out.
                  for (String type : supportedTypes) {
                     if (!ByteUtils.isType(type, "video/avc")) {
                        continue;
                     }

                     if (Build.VERSION.SDK_INT >= 29 && info.isAlias()) {
                        break;
                     }

                     String name = info.getName().toLowerCase(Locale.ROOT);
                     if (ByteUtils.endsWith(name, ".secure", false)) {
                        break;
                     }

                     MediaCodecInfo.CodecCapabilities capabilities;
                     try {
                        capabilities = info.getCapabilitiesForType("video/avc");
                     } catch (IllegalArgumentException e) {
                        break;
                     }

                     pair = new CodecInfoPair(info, Objects.requireNonNull(capabilities));
                     break;
                  }
               }
            }

            if (pair != null) {
               decoders.add(pair);
            }
         }

         return decoders;
      }
      case 2:
         return ia0.serializer;
      case 3:
         return ba0.serializer;
      case 4:
         return y90.serializer;
      case 5:
         return fa0.serializer;
      case 6:
         return ListWrapperSerializer.DESCRIPTOR;
      case 7: {
         Object result;
         try {
            result = MediaUtils.createHanLatinTransliterator();
         } catch (Throwable e) {
            result = new cv0(e);
         }

         // Any Throwable during creation ends as null, so callers must handle a missing
         // transliterator.
         if (result instanceof cv0) {
            result = null;
         }

         return (Transliterator)result;
      }
      case 8: {
         Method method;
         try {
            // The method is looked up by reflection, and the result is null when the method is
            // absent or the security check refuses access.
            method = WifiP2pManager.class.getMethod("setWifiP2pChannels", WifiP2pManager.Channel.class, Integer.TYPE, Integer.TYPE, WifiP2pManager.ActionListener.class);
         } catch (NoSuchMethodException e) {
            method = null;
         } catch (SecurityException e) {
            method = null;
         }

         return method;
      }
      case 9: {
         j51 serialKind = j51.OBJECT;
         yz0[] typeParameters = new yz0[0];
         // A blank name or the TAG_ONE kind logs an error and returns null instead of a
         // descriptor.
         if (!TextUtils2.isBlank("kotlin.Unit")) {
            if (serialKind != j51.TAG_ONE) {
               SerialDescriptorBuilder builder = new SerialDescriptorBuilder("kotlin.Unit");
               return new zz0("kotlin.Unit", serialKind, builder.elementNames.size(), ByteArrayUtil.asList(typeParameters), builder);
            }

            Logger2.error("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
            return null;
         }

         Logger2.error("Blank serial names are prohibited");
         return null;
      }
      case 10:
         // A fresh empty list is built on each call.
         return BluetoothSupport.toImmutable(new ArrayList(0));
      default:
         // The time is autoboxed to a Long.
         return System.currentTimeMillis();
      }
   }

   public ValueFactory(int kind, Object ignored) {
      this.kind = kind;
   }
}
