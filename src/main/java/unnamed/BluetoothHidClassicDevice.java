/*
 * Presents the phone as a Bluetooth Classic HID device to one bonded host and sends it input
 * reports. The constructor looks up the bonded host by address and asks for the HID Device profile
 * proxy. Reports go out through sendReport only while hidDevice is set and connected is true.
 * sendStateDiff turns a map of axis states into one report per changed key. resetState drops all
 * connection state and may schedule a reconnect after four seconds, and close releases held inputs
 * before unregistering and closing the proxy.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nortevo.arctrl.receiver.ReceiverApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class BluetoothHidClassicDevice implements AutoCloseable {
    public final BluetoothAdapter bluetoothAdapter;

    public final byte[] descriptor;
    public final CastController resetCallback;
    public final Transform hostCallback;
    public final CastController reconnectHandler;
    public final boolean compatEnabled;
    public final String deviceName;

    public BluetoothHidDevice hidDevice;
    /**
     * Volatile, and copied into a local before each use, so one send always targets a single
     * device even if the field changes meanwhile.
     */
    public volatile BluetoothDevice hostDevice;
    public volatile boolean connected;
    public boolean compatMode;
    public boolean registered;
    public boolean autoConnect;
    public boolean reconnectAllowed;
    public byte lastInput;
    /**
     * The last report-7 payload and the first byte of report 6 are kept only when compatEnabled is
     * set; resetState clears both.
     */
    public byte[] lastPayload;
    public final Handler handler;
    public final TaskDispatcher reconnectTask;
    public Map<Integer, AxisState> lastState;
    public boolean closed;
    public final HidCallback profileListener;
    /**
     * Limits failure logging to the first failure; nothing in this class sets it back to false.
     */
    public volatile boolean sendFailureLogged;
    /**
     * While this is above zero, shouldReconnect can allow a reconnect even when reconnectAllowed
     * is false.
     */
    public int reconnectAttempts;

    public BluetoothHidClassicDevice(final ReceiverApplication application, final String address, final byte[] descriptor, final DispatchFunction hostCallback, final DispatchTask6 reconnectHandler) {
        this.resetCallback = new ResetCallback(0);
        this.descriptor = descriptor;
        this.deviceName = "BiggerDroid TV Input";
        this.hostCallback = hostCallback;
        this.reconnectHandler = reconnectHandler;
        final BluetoothManager manager = (BluetoothManager) SystemServices.getBluetoothManagerFromApp(application);
        bluetoothAdapter = manager != null ? manager.getAdapter() : null;
        handler = new Handler(Looper.getMainLooper());
        hostDevice = findHostDevice(address);
        reconnectAttempts = 5;
        lastState = Collections.emptyMap();
        lastPayload = new byte[8];
        compatEnabled = false;
        reconnectTask = new TaskDispatcher(5, this);
        profileListener = new HidCallback(this);
        final HidProfileListener listener = new HidProfileListener(this);
        // getProfileProxy returns false when the request cannot be made at all; the proxy is
        // delivered later to the listener, and hidDevice is not set here.
        if (bluetoothAdapter == null || !bluetoothAdapter.getProfileProxy(application, listener, BluetoothProfile.HID_DEVICE)) {
            Log.w("ClassicHidDevice", "Bluetooth HID Device profile unavailable");
        }
    }

    @Override
    public final void close() {
        // Repeated calls do nothing.
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(reconnectTask);
        // Release reports for every held key go out before the device is unregistered, while a
        // connection may still exist.
        sendStateDiff(Collections.emptyMap());
        final BluetoothHidDevice device = hidDevice;
        if (device != null) {
            HidHelper.unregister(device);
            if (bluetoothAdapter != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HID_DEVICE, device);
            }
        }
        hidDevice = null;
    }

    public final void resetState(final boolean scheduleReconnect) {
        connected = false;
        lastState = Collections.emptyMap();
        compatMode = false;
        lastPayload = new byte[8];
        lastInput = 0;
        // Clears per-connection state, so the next connection starts with no held keys and an
        // all-zero payload.
        resetCallback.invoke();
        reconnectHandler.invoke();
        if (scheduleReconnect) {
            // Removing the pending task first keeps at most one reconnect queued; a new one is
            // posted only if shouldReconnect allows it, 4000 ms later.
            handler.removeCallbacks(reconnectTask);
            if (shouldReconnect()) {
                handler.postDelayed(reconnectTask, 4000L);
            }
        }
    }

    public final void logSendFailure(final int reportId, final String reason) {
        if (sendFailureLogged) {
            return;
        }
        sendFailureLogged = true;
        Log.w("ClassicHidDevice", "HID report send failed reportId=" + reportId + " reason=" + reason + " connected=" + connected);
    }

    private BluetoothDevice findHostDevice(final String address) {
        if (bluetoothAdapter == null) return null;
        final Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices == null) {
            return null;
        }
        for (final BluetoothDevice device : devices) {
            if (ValueChecks.areEqual(device.getAddress(), address)) {
                return device;
            }
        }
        return null;
    }

    public final void clearInputs() {
        sendStateDiff(Collections.emptyMap());
    }

    public final boolean sendReport(final int reportId, final byte[] payload) {
        final BluetoothDevice target = hostDevice;
        if (target == null || !connected) {
            logSendFailure(reportId, "no target or not connected");
            return false;
        }
        // In compat mode report 6 is sent as id 2 with only its first 3 bytes, and report 7 as id
        // 1; other ids pass through unchanged.
        final int androidReportId = compatEnabled && compatMode
                ? (reportId == 6 ? 2 : reportId == 7 ? 1 : reportId)
                : reportId;
        final byte[] reportPayload = compatEnabled && compatMode && reportId == 6
                ? Arrays.copyOf(payload, 3)
                : payload;
        final BluetoothHidDevice device = hidDevice;
        // A rejected or impossible send tears the link down: the host is disconnected and
        // resetState(true) clears state and may schedule a reconnect, so a false result means the
        // report did not go out.
        if (device == null || !device.sendReport(target, androidReportId, reportPayload)) {
            logSendFailure(reportId, "sendReport rejected");
            final BluetoothHidDevice bluetoothHidDevice = hidDevice;
            if (bluetoothHidDevice != null) {
                HidHelper.disconnect(bluetoothHidDevice, target);
            }
            resetState(true);
            return false;
        }
        if (compatEnabled && reportId == 7) {
            lastPayload = payload;
        }
        if (compatEnabled && reportId == 6) {
            lastInput = payload[0];
        }
        // Level 3 is Log.DEBUG.
        if (reportId == 5 && Log.isLoggable("ClassicHidDevice", 3)) {
            Log.d("ClassicHidDevice", "Gamepad HID report accepted by Android");
        }
        return true;
    }

    public final boolean shouldReconnect() {
        if (closed || !autoConnect || connected) {
            return false;
        }
        final BluetoothDevice target = hostDevice;
        // True only for a bonded host while not closed, not connected and autoConnect is on, and
        // then only if reconnectAllowed is set or reconnectAttempts is still positive.
        return target != null && target.getBondState() == BluetoothDevice.BOND_BONDED && (reconnectAllowed || reconnectAttempts > 0);
    }

    public final void sendStateDiff(final Map<Integer, AxisState> next) {
        // Without a connected host nothing is sent and lastState is left as it is.
        if (!connected || hostDevice == null) {
            return;
        }

        if (!next.equals(lastState)) {
            // Keys from both maps are visited, so a key that was present before but is missing now
            // is sent with down = 0.
            final LinkedHashSet<Integer> keys = SetOps.union(lastState.keySet(), next.keySet());
            int index = 0;
            for (final int key : keys) {
                final AxisState value = next.get(key);
                // Released keys are reported with their last known position
                final AxisState sendValue = value == null ? MapOps.getValue(lastState, key) : value;

                // Only the first report of a batch carries the number of entries
                final int count = index == 0 ? keys.size() : 0;

                final boolean down = value != null;
                final int x = (int) (AxisMath.clamp(sendValue.x) * 32767.0F);
                final int y = (int) (AxisMath.clamp(sendValue.y) * 32767.0F);
                // Seven bytes: the down flag, the key (low 8 bits only), x and y each as 16-bit
                // little-endian, and count. A clamped x of 0.5 gives 16383, sent as 0xFF then
                // 0x3F.
                final byte[] report = {(byte) (down ? 1 : 0), (byte) key, (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), (byte) count};

                // On a failed send the loop stops without updating lastState; sendReport has
                // already reset it to empty.
                if (!sendReport(1, report)) return;
                index++;
            }
            lastState = MapOps.toMap(next);
        }
    }
}
