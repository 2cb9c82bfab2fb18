/*
 * Pairs a USB device with the list of devices in its set, comparing both by value.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.List;
import java.util.Objects;

/** The USB device that identified the glasses, and every device of the set (itself first). */
public final class GlassesEndpoint {
    public final UsbDevice device;
    public final List formats;

    public GlassesEndpoint(UsbDevice device, List formats) {
        this.device = device;
        this.formats = formats;
    }

    @Override
    public boolean equals(Object other) {
        // Two endpoints are equal only when the devices and the whole lists match, order included.
        return other instanceof GlassesEndpoint && Objects.equals(device, ((GlassesEndpoint) other).device)
                && Objects.equals(formats, ((GlassesEndpoint) other).formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(device, formats);
    }

    @Override
    public String toString() {
        // device must not be null here; the list shows only as its size.
        return "GlassesEndpoint(device=" + device.getDeviceName() + ", devices=" + formats.size() + ")";
    }
}
