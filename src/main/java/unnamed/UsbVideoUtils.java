/*
 * Static helpers for a USB video path. They locate one specific accessory while the USB state
 * allows it, claim a vendor-specific data interface and resolve its bulk IN and OUT endpoint
 * addresses, and pick a hardware H.264 decoder for a requested VideoSize. Each call stands alone.
 * A failed match shows up as null, or as 0 for an endpoint address, often after a warning log.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public abstract class UsbVideoUtils {
    /**
     * Frame rates listed from highest to lowest.
     */
    public static final int[] FRAME_RATES = { 120, 60, 30 };

    /**
     * Passed to registerReceiver with a null receiver, which returns the current sticky USB_STATE
     * intent without registering anything.
     */
    public static final IntentFilter USB_STATE_FILTER = new IntentFilter("android.hardware.usb.action.USB_STATE");

    public static final UsbAccessory findAccessory(UsbManager usbManager, Context context) {
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null) {
            return null;
        }
        UsbAccessory accessory = null;
        // Uses the first accessory whose manufacturer, model and version all match exactly;
        // Objects.equals tolerates null fields.
        for (UsbAccessory candidate : accessories) {
            if (Objects.equals(candidate.getManufacturer(), "ExampleVendor")
                && Objects.equals(candidate.getModel(), "USB-C H.264 Sender")
                && Objects.equals(candidate.getVersion(), "1")
            ) {
                accessory = candidate;
                break;
            }
        }
        if (accessory == null) {
            return null;
        }
        // Reject the accessory while USB reports it as disconnected or unconfigured.
        Intent state = context.registerReceiver(null, USB_STATE_FILTER);
        // Both extras default to true, so a missing sticky intent or missing extras keep the
        // accessory.
        return state != null && (!state.getBooleanExtra("connected", true) || !state.getBooleanExtra("configured", true)) ? null : accessory;
    }

    public static final EndpointPair claimVideoInterface(UsbDeviceConnection connection, UsbDevice device) {
        int interfaceCount = device.getInterfaceCount();
        List<UsbInterface> interfaces = new ArrayList<>(interfaceCount);
        for (int index = 0; index < interfaceCount; index++) {
            interfaces.add(device.getInterface(index));
        }
        // Vendor-specific interface (class 255, subclass 255, protocol 0).
        UsbInterface dataInterface = null;
        for (UsbInterface candidate : interfaces) {
            if (candidate.getInterfaceClass() == 255 && candidate.getInterfaceSubclass() == 255
                    && candidate.getInterfaceProtocol() == 0) {
                dataInterface = candidate;
                break;
            }
        }
        if (dataInterface == null) {
            Log2.w("USB accessory has no data interface");
            return null;
        }
        // 128 is UsbConstants.USB_DIR_IN and 0 is USB_DIR_OUT, so the IN address comes first.
        // Endpoints are resolved before claiming, so a missing one appears as address 0 while the
        // claim still proceeds.
        EndpointPair endpoints = new EndpointPair(findBulkEndpoint(dataInterface, 128), findBulkEndpoint(dataInterface, 0));
        // force is false, so the claim does not detach a kernel driver holding the interface.
        if (connection.claimInterface(dataInterface, false)) {
            return endpoints;
        }
        Log2.w("Cannot claim the USB-C video interface");
        return null;
    }

    public static final int findBulkEndpoint(UsbInterface usbInterface, int direction) {
        int endpointCount = usbInterface.getEndpointCount();
        List<UsbEndpoint> endpoints = new ArrayList<>(endpointCount);
        for (int index = 0; index < endpointCount; index++) {
            endpoints.add(usbInterface.getEndpoint(index));
        }
        // Endpoint type 2 is bulk.
        UsbEndpoint result = null;
        for (UsbEndpoint candidate : endpoints) {
            // The first endpoint of type 2 with the requested direction wins.
            if (candidate.getType() == 2 && candidate.getDirection() == direction) {
                result = candidate;
                break;
            }
        }
        if (result == null) {
            Log2.w("USB accessory has no bulk endpoint");
            // A missing endpoint gives address 0, which no valid endpoint address can be.
            return 0;
        } else {
            return result.getAddress();
        }
    }

    public static final MediaCodecInfo findAvcDecoder(VideoSize size, boolean supportsModes) {
        // 0 is MediaCodecList.REGULAR_CODECS.
        MediaCodecInfo[] codecInfos = new MediaCodecList(0).getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                continue;
            }
            String name = codecInfo.getName().toLowerCase(Locale.ROOT);
            // Only hardware decoders; older releases are filtered by the known software codec prefixes.
            boolean hardware = Build.VERSION.SDK_INT >= 29
                    ? codecInfo.isHardwareAccelerated() && !codecInfo.isSoftwareOnly()
                    : !name.startsWith("omx.google.") && !name.startsWith("c2.android.") && !name.startsWith("omx.ffmpeg.");
            if (!hardware) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase("video/avc")) {
                    boolean supported;
                    try {
                        MediaCodecInfo.VideoCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc").getVideoCapabilities();
                        // With supportsModes, width, height and fps must all be supported
                        // together; otherwise only the size is checked. A null capability set or
                        // any exception counts as unsupported.
                        supported = capabilities == null ? false
                                : supportsModes ? capabilities.areSizeAndRateSupported(size.width, size.height, size.fps)
                                : capabilities.isSizeSupported(size.width, size.height);
                    } catch (Throwable e) {
                        supported = false;
                    }
                    if (supported) {
                        return codecInfo;
                    }
                    // Stops at the first video/avc type of a codec, whether or not it passed, and
                    // moves on to the next codec.
                    break;
                }
            }
        }
        // Reached when no hardware decoder passes the checks.
        return null;
    }
}
