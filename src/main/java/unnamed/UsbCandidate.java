/*
 * Value object that pairs a USB device, interface and endpoint with a TouchReports instance, with
 * equality, hashing and a readable form over all four.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.nortevo.usbtouch.TouchReports;

public final class UsbCandidate {
    public final UsbDevice device;
    public final UsbInterface usbInterface;
    public final UsbEndpoint endpoint;
    public final TouchReports reports;

    public UsbCandidate(UsbDevice device, UsbInterface intf, UsbEndpoint endpoint, TouchReports report) {
        this.device = device;
        this.usbInterface = intf;
        this.endpoint = endpoint;
        this.reports = report;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UsbCandidate)) return false;
        UsbCandidate that = (UsbCandidate) other;
        // Device, interface and endpoint compare by equals, but reports compares by reference, so
        // two distinct reports objects make candidates unequal even when their contents match.
        return this.device.equals(that.device)
            && this.usbInterface.equals(that.usbInterface)
            && this.endpoint.equals(that.endpoint)
            && this.reports == that.reports;
    }

    @Override
    public final int hashCode() {
        // Every field is dereferenced, so null fields throw here and in equals; example: hashes 1,
        // 2, 3 and 4 give ((1*31+2)*31+3)*31+4 = 31810, and large values overflow int silently.
        int result = device.hashCode();
        result = result * 31 + usbInterface.hashCode();
        result = result * 31 + endpoint.hashCode();
        return result * 31 + reports.hashCode();
    }

    @Override
    public final String toString() {
        return "Candidate(" +
                "device=" + device + ", " +
                "intf=" + usbInterface + ", " +
                "endpoint=" + endpoint + ", " +
                "reports=" + reports +
            ")";
    }
}
