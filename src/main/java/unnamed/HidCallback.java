/*
 * Turns HID profile callbacks into changes on the owner's connection state, doing nothing once the
 * owner is closed. A registration change either resets the state or resumes the remembered host,
 * connecting it and scheduling a reconnect after 4000 ms. Connection events accept only one host;
 * the first bonded device to connect is adopted and any other is disconnected. Get-report requests
 * are answered from the owner's last payload and input, and set-protocol switches between boot and
 * report layouts.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

/**
 * 经典蓝牙 HID 设备回调
 */
public final class HidCallback extends BluetoothHidDevice.Callback {
    public final BluetoothHidClassicDevice owner;

    public HidCallback(BluetoothHidClassicDevice owner) {
        this.owner = owner;
    }

    @Override
    public void onAppStatusChanged(BluetoothDevice pluggedDevice, boolean registered) {
        if (owner.closed) return;
        // Each call clears registered and copies the reported flag into autoConnect.
        owner.registered = false;
        owner.autoConnect = registered;
        Log.i("ClassicHidDevice", "HID application registered=" + registered);
        if (!registered) {
            owner.handler.removeCallbacks(owner.reconnectTask);
            owner.resetState(false);
        } else {
            BluetoothDevice host = owner.hostDevice;
            if (host != null) {
                BluetoothHidDevice hid = owner.hidDevice;
                // A host already connected is marked connected and pending reconnects are
                // cancelled; otherwise a connect is attempted.
                if (hid != null && hid.getConnectionState(host) == BluetoothProfile.STATE_CONNECTED) {
                    owner.connected = true;
                    owner.reconnectAllowed = true;
                    owner.sendFailureLogged = false;
                    owner.handler.removeCallbacks(owner.reconnectTask);
                } else {
                    BluetoothHidDevice hid2 = owner.hidDevice;
                    if (hid2 != null) HidHelper.connect(hid2, host);
                    owner.handler.removeCallbacks(owner.reconnectTask);
                    // Any earlier reconnect is removed first, so at most one is queued, and a new
                    // one is posted only when shouldReconnect allows it.
                    if (owner.shouldReconnect()) {
                        owner.handler.postDelayed(owner.reconnectTask, 4000);
                    }
                }
            }
        }
        // Runs after every status change that gets past the closed check.
        owner.reconnectHandler.invoke();
    }

    @Override
    public void onConnectionStateChanged(BluetoothDevice device, int state) {
        device.getClass();
        if (owner.closed) return;
        BluetoothDevice host = owner.hostDevice;
        // With a host fixed, a different device is disconnected if it connects and ignored in any
        // other state.
        if (host != null && !device.equals(host)) {
            if (state == BluetoothProfile.STATE_CONNECTED) {
                BluetoothHidDevice hid = owner.hidDevice;
                if (hid != null) HidHelper.disconnect(hid, device);
            }
            return;
        }
        // Without a host, only a connecting device can be adopted, and only if bonded; an unbonded
        // device is disconnected.
        if (host == null && (state == BluetoothProfile.STATE_CONNECTED)) {
            boolean adopted = owner.hostDevice != null
                    ? ValueChecks.areEqual(owner.hostDevice, device)
                    : false;
            if (owner.hostDevice == null) {
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    Log.w("ClassicHidDevice", "Ignoring unpaired HID host " + device.getAddress());
                    adopted = false;
                } else {
                    owner.hostDevice = device;
                    owner.hostCallback.apply(device.getAddress());
                    Log.i("ClassicHidDevice", "Adopted HID host " + device.getAddress());
                    adopted = true;
                }
            }
            if (!adopted) {
                BluetoothHidDevice hid = owner.hidDevice;
                if (hid != null) HidHelper.disconnect(hid, device);
                return;
            }
        }
        // A disconnect from the host resets the state with true; other intermediate states only
        // log and notify.
        if (state == BluetoothProfile.STATE_DISCONNECTED) {
            owner.resetState(true);
        } else if (state == BluetoothProfile.STATE_CONNECTED) {
            owner.connected = true;
            owner.reconnectAllowed = true;
            owner.sendFailureLogged = false;
            owner.handler.removeCallbacks(owner.reconnectTask);
        }
        Log.i("ClassicHidDevice", "HID host connection state=" + state);
        owner.reconnectHandler.invoke();
    }

    @Override
    public void onGetReport(BluetoothDevice device, byte type, byte id, int bufferSize) {
        device.getClass();
        if (owner.closed || !device.equals(owner.hostDevice)) return;
        byte[] data = null;
        // Input report IDs depend on the protocol: boot mode (compatMode true) uses 1 for the last
        // payload and 2 for a 3-byte report, report mode uses 7 and 6 with a 4-byte report; the
        // first byte holds lastInput.
        if (type == (byte) 1 /* INPUT */ && owner.compatEnabled) {
            if (id == (owner.compatMode ? (byte) 1 : (byte) 7)) {
                data = owner.lastPayload;
            } else if (id == (owner.compatMode ? (byte) 2 : (byte) 6)) {
                data = new byte[owner.compatMode ? 3 : 4];
                data[0] = owner.lastInput;
            }
        } else if (type == (byte) 3 /* FEATURE */ && id == (byte) 2) {
            data = new byte[]{3};
        }
        BluetoothHidDevice hid = owner.hidDevice;
        if (data != null) {
            if (hid != null) {
                // The reply is cut to bufferSize when that is positive and smaller, for example a
                // 4-byte report with bufferSize 2 sends the first 2 bytes.
                HidHelper.replyReport(hid, device, type, id, (bufferSize > 0 && bufferSize < data.length)
                        ? Arrays.copyOf(data, bufferSize) : data);
            }
        } else {
            // Unrecognised type and ID pairs get an error reply instead of data.
            if (hid != null) HidHelper.replyError(hid, device);
        }
    }

    @Override
    public void onSetProtocol(BluetoothDevice device, byte protocol) {
        device.getClass();
        if (owner.closed || !device.equals(owner.hostDevice)) return;
        if (owner.compatEnabled) {
            // Protocol 0 selects boot mode; the change applies only when compatEnabled, and
            // otherwise the request is ignored.
            owner.compatMode = protocol == 0;
            Log.d("ClassicHidDevice", "Classic keyboard/mouse protocol=" + (protocol == 0 ? "boot" : "report"));
        }
    }
}
