// Stand-in sending device on the USB-C cable: as an accessory host, or as a phone before and after it switches to accessory mode.
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.shadows.ShadowUsbManager;

public final class StandInUsbSender {
    private final ShadowUsbManager usb;

    public StandInUsbSender(Context context) {
        usb = shadowOf(context.getSystemService(UsbManager.class));
    }

    /** The sender as USB host: it presents this receiver with its accessory strings. */
    public UsbAccessory plugInAsHost() {
        UsbAccessory accessory = new UsbAccessory("ExampleVendor", "USB-C H.264 Sender", "USB-C H.264 video", "1",
                null, "standin");
        usb.setAttachedUsbAccessory(accessory);
        return accessory;
    }

    public void unplugHost() {
        usb.setAttachedUsbAccessory(null);
    }

    /** A phone as it first enumerates: one MTP interface (class 6). */
    public UsbDevice plugInPhone() {
        UsbDevice phone = device("/dev/bus/usb/001/002", 0x22B8, 0x2E82, new UsbInterface(0, 0, "mtp", 6, 1, 1));
        usb.addOrUpdateUsbDevice(phone, true);
        return phone;
    }

    /** The phone after the accessory switch: Google's AOA id with the vendor bulk interface. */
    public UsbDevice reenumerateInAccessoryMode(UsbDevice phone) {
        usb.removeUsbDevice(phone);
        UsbInterface data = new UsbInterface(0, 0, "accessory", 255, 255, 0);
        data.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbDevice accessoryMode = device("/dev/bus/usb/001/003", 0x18D1, 0x2D00, data);
        usb.addOrUpdateUsbDevice(accessoryMode, true);
        return accessoryMode;
    }

    private static UsbDevice device(String name, int vendorId, int productId, UsbInterface usbInterface) {
        UsbConfiguration configuration = new UsbConfiguration(1, "sender", 0x80, 250);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "StandIn", "Phone", "1.0",
                new UsbConfiguration[]{configuration}, "standin", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "standin";
                    }
                });
    }
}
