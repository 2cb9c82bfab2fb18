// Robolectric stand-in for the Bluetooth stack's HID device profile and the HID hosts on its far side.
package shadows;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothHidDeviceAppQosSettings;
import android.bluetooth.BluetoothHidDeviceAppSdpSettings;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(BluetoothHidDevice.class)
public class ShadowBluetoothHidDevice {
    /** The registered app: its SDP record, and where the stack calls back. */
    public static volatile BluetoothHidDeviceAppSdpSettings sdp;
    public static volatile Executor executor;
    public static volatile BluetoothHidDevice.Callback callback;
    /** Every report that reached a host: "address id hex". */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    /** Every connect the app asked for: "address uptimeMillis"; the hosts here are out of range until they connect themselves. */
    public static final List<String> connects = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, Integer> states = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        sdp = null;
        executor = null;
        callback = null;
        reports.clear();
        connects.clear();
        states.clear();
    }

    /**
     * The platform constructor connects to the system Bluetooth HID device service; this one does
     * nothing, so no service link exists and every call is answered by the fields below.
     */
    @Implementation
    protected void __constructor__(Context context, BluetoothAdapter adapter) {
    }

    /**
     * Unlike the platform method, which throws IllegalArgumentException when sdp, executor or
     * callback is null, this one checks none of them; both QoS settings are ignored.
     */
    @Implementation
    protected boolean registerApp(BluetoothHidDeviceAppSdpSettings sdp, BluetoothHidDeviceAppQosSettings inQos,
            BluetoothHidDeviceAppQosSettings outQos, Executor executor, BluetoothHidDevice.Callback callback) {
        if (ShadowBluetoothHidDevice.callback != null) return false;
        ShadowBluetoothHidDevice.sdp = sdp;
        ShadowBluetoothHidDevice.executor = executor;
        ShadowBluetoothHidDevice.callback = callback;
        // The platform passes the plugged-in host device here, or null if there is none; this stub
        // always passes null.
        executor.execute(() -> callback.onAppStatusChanged(null, true));
        return true;
    }

    @Implementation
    protected boolean unregisterApp() {
        BluetoothHidDevice.Callback registered = callback;
        if (registered == null) return false;
        callback = null;
        executor.execute(() -> registered.onAppStatusChanged(null, false));
        return true;
    }

    @Implementation
    protected int getConnectionState(BluetoothDevice device) {
        return states.getOrDefault(device.getAddress(), BluetoothProfile.STATE_DISCONNECTED);
    }

    @Implementation
    protected boolean connect(BluetoothDevice device) {
        if (callback == null) return false;
        connects.add(device.getAddress() + " " + SystemClock.uptimeMillis());
        return true;
    }

    @Implementation
    protected boolean disconnect(BluetoothDevice device) {
        if (callback == null || getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) return false;
        setState(device, BluetoothProfile.STATE_DISCONNECTED);
        return true;
    }

    @Implementation
    protected boolean sendReport(BluetoothDevice device, int id, byte[] data) {
        if (getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) return false;
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02x", b));
        reports.add(device.getAddress() + " " + id + " " + hex);
        return true;
    }

    /** A host connects (or the link drops) on its own side; the app hears it through its callback. */
    public static void setState(BluetoothDevice device, int state) {
        states.put(device.getAddress(), state);
        BluetoothHidDevice.Callback registered = callback;
        if (registered != null) executor.execute(() -> registered.onConnectionStateChanged(device, state));
    }
}
