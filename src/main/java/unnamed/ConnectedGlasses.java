/*
 * Pairs a USB glasses endpoint, built from the device and its format list, with the device model.
 * Equality and hashing are defined over both fields.
 */
package unnamed;

import android.hardware.usb.UsbDevice;

import java.util.List;

public final class ConnectedGlasses {
    public final GlassesEndpoint endpoint;
    public final DeviceInfo model;

    public ConnectedGlasses(UsbDevice device, DeviceInfo model, List formats) {
        GlassesEndpoint endpoint = new GlassesEndpoint(device, formats);
        this.endpoint = endpoint;
        this.model = model;
    }

    public final String describeEndpoint() {
        return "usb:" + this.endpoint.device.getDeviceName();
    }

    /**
     * The constructor always sets endpoint, so the fallback to the shared empty list matters when
     * the endpoint's format list is null.
     */
    public final List getSupportedFormats() {
        GlassesEndpoint endpoint = this.endpoint;
        boolean available = endpoint != null;
        List result = null;
        if (!available) {
            endpoint = null;
        }
        if (endpoint != null) {
            result = endpoint.formats;
        }
        return result != null ? result : EmptyListHolder.INSTANCE;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConnectedGlasses)) {
            return false;
        }
        ConnectedGlasses other = (ConnectedGlasses) obj;
        return java.util.Objects.equals(this.endpoint, other.endpoint)
                && java.util.Objects.equals(this.model, other.model);
    }

    @Override
    public final int hashCode() {
        // Combines as endpoint hash × 31 + model hash, matching equals, which compares the same
        // two fields.
        int hash = this.endpoint.hashCode() * 31;
        hash += this.model.hashCode();
        return hash;
    }

    @Override
    public final String toString() {
        return "ConnectedGlasses(endpoint=" + this.endpoint + ", model=" + this.model + ")";
    }
}
