package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

/** XREAL Air display modes and USB interface lookup. */
public final class AirModeFactory {
    private AirModeFactory() {
    }

    /** The display profile header of a VITURE factory dump; null when absent or shorter than 200 bytes. */
    public static ProfileParams fromBytes(byte[] header) {
        return header != null && header.length >= 200 ? new ProfileParams(java.util.Arrays.copyOf(header, header.length))
                : null;
    }

    /**
     * An XREAL MCU display mode: its protocol number and the profile it gives, 1080 rows high at
     * the given width and rate.
     */
    public static XrealMcuDisplayProfileEntry create(String prefix, int mode, int width, int refreshHz, DisplayKind kind) {
        return new XrealMcuDisplayProfileEntry(mode,
                new GlassesDisplayProfile(prefix + mode, width, 1080, refreshHz, kind, null, 96));
    }

    /** The interface with the given id; throws when the device has none. */
    public static UsbInterface findInterface(UsbDevice device, int id) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            if (candidate.getId() == id) {
                return candidate;
            }
        }
        throw new IllegalStateException("USB interface " + id + " not found on " + device.getDeviceName());
    }

    /** The interface's first endpoint in the given direction; throws when it has none. */
    public static UsbEndpoint findEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint candidate = usbInterface.getEndpoint(i);
            if (candidate.getDirection() == direction) {
                return candidate;
            }
        }
        throw new IllegalStateException("USB interface " + usbInterface.getId() + " has no endpoint in direction " + direction);
    }
}
