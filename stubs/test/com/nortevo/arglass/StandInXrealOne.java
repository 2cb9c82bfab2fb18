// Stand-in XREAL One glasses: the USB device, the glasses' own Android network over that link, and the model as the program lists it.
package com.nortevo.arglass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.util.List;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.ArCapability;
import unnamed.ConnectedGlasses;
import unnamed.DeviceInfo;
import unnamed.LegacyDisplay;
import unnamed.SetUtils;
import unnamed.SimulatedDriverFactory;

/**
 * The program names the One only by its model key "xreal_one", cooperative tracking and a
 * LegacyDisplay track; no driver knows its USB ids, so it is listed through the simulated driver's
 * device list. Product id 0 is a placeholder (the code names none).
 */
public final class StandInXrealOne {
    public final UsbDevice device;
    public final ConnectedGlasses glasses;
    public final Network network = ShadowNetwork.newInstance(41);

    public StandInXrealOne(String name) {
        UsbConfiguration configuration = new UsbConfiguration(1, "XREAL One", 0x80, 250);
        configuration.setInterfaces(new UsbInterface[0]);
        device = new UsbDevice.Builder(name, 13080, 0, 0, 0, 0, "XREAL", "XREAL One", "1.0",
                new UsbConfiguration[]{configuration}, "standin-one", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "standin-one";
                    }
                });
        DeviceInfo model = new DeviceInfo("xreal_one", "XREAL", "One", 13080, 0,
                SetUtils.setOf(new ArCapability[]{ArCapability.IMU, ArCapability.DEVICE_COOPERATIVE_TRACKING}),
                "simulated", null, null, null, true, null, new LegacyDisplay("tracked by the glasses"), null, false, 128);
        glasses = new ConnectedGlasses(device, model, List.of(device));
    }

    /** Plugs the glasses in: USB (permission granted), their Ethernet network, and the model listing. */
    public StandInXrealOne attach(Context context) {
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        synchronized (SimulatedDriverFactory.simulatedDevices) {
            SimulatedDriverFactory.simulatedDevices.put(device.getDeviceName(), glasses);
        }
        return this;
    }

    /** Unplugs the glasses from the model listing (the listing outlives a test). */
    public void detach() {
        synchronized (SimulatedDriverFactory.simulatedDevices) {
            SimulatedDriverFactory.simulatedDevices.remove(device.getDeviceName());
        }
    }
}
