/*
 * Static helpers that pick usable interfaces on an Android USB device and read numbers from
 * org.json arrays. findChannels and getCdcAcmInterfaces both list interfaces by index and filter
 * them by class and endpoints. findChannels pairs each kept interface with its first IN endpoint,
 * first OUT endpoint and a ChannelKind, then orders the result with SortComparator(8). averageAt
 * and readCalibrationVector read numbers from arrays, averaging a pair or building a three-float
 * vector.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class UsbDeviceHelper {

    // Interfaces with an IN endpoint that are HID, CDC data, or have an OUT and a bulk endpoint
    public static List findChannels(UsbDevice usbDevice) {
        // Interfaces are read from index 0 up to getInterfaceCount, exclusive.
        SteppedRange range = MathUtils.until(0, usbDevice.getInterfaceCount());
        ArrayList arrayList = new ArrayList(CollectionSizes.collectionSizeOrDefault(range, 10));
        Iterator it = range.iterator();
        while (((IntProgressionIterator) it).hasNext) {
            arrayList.add(usbDevice.getInterface(((IntIterator) it).nextInt()));
        }
        ArrayList arrayList2 = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            UsbInterface usbInterface = (UsbInterface) it2.next();
            SteppedRange endpointRange = MathUtils.until(0, usbInterface.getEndpointCount());
            ArrayList endpoints = new ArrayList(CollectionSizes.collectionSizeOrDefault(endpointRange, 10));
            Iterator it3 = endpointRange.iterator();
            while (((IntProgressionIterator) it3).hasNext) {
                endpoints.add(usbInterface.getEndpoint(((IntIterator) it3).nextInt()));
            }
            // 128 is the IN direction
            UsbEndpoint inEndpoint = null;
            for (Object endpoint : endpoints) {
                if (((UsbEndpoint) endpoint).getDirection() == 128) {
                    inEndpoint = (UsbEndpoint) endpoint;
                    break;
                }
            }
            // An interface without an IN endpoint is skipped whatever its class.
            if (inEndpoint == null) {
                continue;
            }
            // 0 is the OUT direction
            UsbEndpoint outEndpoint = null;
            for (Object endpoint : endpoints) {
                if (((UsbEndpoint) endpoint).getDirection() == 0) {
                    outEndpoint = (UsbEndpoint) endpoint;
                    break;
                }
            }
            // These are the standard USB class codes: 3 for HID and 10 for CDC data.
            int interfaceClass = usbInterface.getInterfaceClass();
            ChannelKind type;
            if (interfaceClass == 3) {
                type = ChannelKind.HID;
            } else if (interfaceClass == 10) {
                type = ChannelKind.CDC_DATA;
            } else {
                if (outEndpoint == null || endpoints.isEmpty()) {
                    continue;
                }
                // 2 is the bulk transfer type
                boolean hasBulk = false;
                // Any endpoint of bulk type counts, including the IN or OUT one already chosen.
                // Example: a vendor-class interface with a bulk IN and an interrupt OUT is kept as
                // BULK.
                for (Object endpoint : endpoints) {
                    if (((UsbEndpoint) endpoint).getType() == 2) {
                        hasBulk = true;
                        break;
                    }
                }
                if (!hasBulk) {
                    continue;
                }
                type = ChannelKind.BULK;
            }
            arrayList2.add(new UsbChannel(usbInterface, inEndpoint, outEndpoint, type));
        }
        return CollectionUtils2.sortedWith(arrayList2, new SortComparator(8));
    }

    // Communication interfaces (class 2) with the abstract control model subclass (2)
    public static ArrayList getCdcAcmInterfaces(UsbDevice usbDevice) {
        int interfaceCount = usbDevice.getInterfaceCount();
        SteppedRange range = MathUtils.until(0, interfaceCount);
        ArrayList arrayList = new ArrayList(CollectionSizes.collectionSizeOrDefault(range, 10));
        Iterator it = range.iterator();
        while (((IntProgressionIterator) it).hasNext) {
            arrayList.add(usbDevice.getInterface(((IntIterator) it).nextInt()));
        }
        // The result keeps device interface order, unlike findChannels, which sorts.
        ArrayList arrayList2 = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            UsbInterface usbInterface = (UsbInterface) it2.next();
            if (usbInterface.getInterfaceClass() == 2 && usbInterface.getInterfaceSubclass() == 2) {
                arrayList2.add(usbInterface);
            }
        }
        return arrayList2;
    }

    /**
     * A missing or non-numeric element yields NaN, which makes the average NaN. Example: 1.0 and
     * 3.0 give 2.0.
     */
    public static final double averageAt(JSONArray first, JSONArray second, int i) {
        double optDouble = first.optDouble(i, Double.NaN);
        return (second.optDouble(i, Double.NaN) + optDouble) / 2.0;
    }

    public static float[] readCalibrationVector(JSONArray jSONArray) throws JSONException {
        // Only the first three elements are read, and extra elements are ignored.
        if (jSONArray.length() < 3) {
            Throws.throwInvalidArgument("XREAL Light calibration vector is incomplete");
            return null;
        }
        // getDouble throws JSONException for an element that is not a number.
        float f2 = (float) jSONArray.getDouble(0);
        float f3 = (float) jSONArray.getDouble(1);
        float f4 = (float) jSONArray.getDouble(2);
        // This rejects NaN, since every comparison with it is false, and values whose float cast
        // became infinite, such as 1e40.
        if (!(Math.abs(f2) <= Float.MAX_VALUE && Math.abs(f3) <= Float.MAX_VALUE && Math.abs(f4) <= Float.MAX_VALUE)) {
            Throws.throwInvalidArgument("XREAL Light calibration vector is invalid");
            return null;
        }
        // The second and third components are negated. Example: [1, 2, 3] becomes {1, -2, -3}.
        return new float[]{f2, -f3, -f4};
    }
}
