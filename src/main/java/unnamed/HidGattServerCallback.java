/*
 * Routes Android GATT server callbacks to one of two owners, chosen by mode. Mode 0 casts the
 * owner to BleHidDevice and serves a HID-over-GATT peripheral; any other mode casts it to
 * CarlinkBleService. For the HID owner, each callback reads or updates shared state on the owner
 * (sessions, connectedDevice, sendingDevice, reports, cccdPrefs) and passes follow-up work to its
 * handler as BleHidTask kinds. For the Carlink owner, JSON writes to one characteristic and link
 * drops are forwarded to its main handler. In mode 0, service registration is chained: the
 * confirmation of each service triggers addService for the next.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

// GATT callbacks for the BLE HID device (mode 0) or the Carlink receiver (other modes).
public final class HidGattServerCallback extends BluetoothGattServerCallback {
    /**
     * Every callback branches on this value: 0 means BleHidDevice and any other value means
     * CarlinkBleService. The owner must be of the matching type, or the casts throw
     * ClassCastException.
     */
    public final int mode;
    public final AutoCloseable owner;

    public HidGattServerCallback(AutoCloseable owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void onConnectionStateChange(BluetoothDevice bluetoothDevice, int i, int i2) {
        BleHidDevice bleHidDevice;
        switch (this.mode) {
            case 0:
                BleHidDevice bleHidDevice3 = (BleHidDevice) this.owner;
                // Calling getClass() on a null device throws NullPointerException before any state
                // changes.
                bluetoothDevice.getClass();
                Log.i("BleHidDevice", "HID connection state=" + i2 + " device=" + bluetoothDevice.getAddress());
                // State 2 is BluetoothProfile.STATE_CONNECTED. Devices are keyed by address, so a
                // reconnect replaces the earlier entry.
                if (i2 == 2) {
                    Map map = bleHidDevice3.sessions;
                    String address = bluetoothDevice.getAddress();
                    map.put(address, bluetoothDevice);
                    // Once the database is published and restoreBondedDevice returns false for
                    // this device, the disconnect task is re-armed. Removing it first leaves a
                    // single pending copy, due 5000 ms after the latest connect.
                    if (bleHidDevice3.enabled && !BleHidDevice.restoreBondedDevice(bleHidDevice3, bluetoothDevice)) {
                        Handler handler = bleHidDevice3.handler;
                        BleHidTask bleHidTask = bleHidDevice3.disconnectTask;
                        handler.removeCallbacks(bleHidTask);
                        handler.postDelayed(bleHidTask, 5000L);
                    }
                }
                // State 0 is BluetoothProfile.STATE_DISCONNECTED.
                if (i2 == 0) {
                    Map map2 = bleHidDevice3.sessions;
                    String address2 = bluetoothDevice.getAddress();
                    map2.remove(address2);
                    if (bleHidDevice3.isBonded(bluetoothDevice)) {
                        bleHidDevice3.suspended = false;
                    }
                    if (Equality.areEqual(bleHidDevice3.connectedDevice, bluetoothDevice)) {
                        bleHidDevice3.reset();
                    }
                    // When the last link is gone, the pending disconnect task is cancelled and
                    // BleHidTask kind 4 runs instead.
                    if (bleHidDevice3.sessions.isEmpty()) {
                        bleHidDevice3.handler.removeCallbacks(bleHidDevice3.disconnectTask);
                        bleHidDevice3.handler.post(new BleHidTask(bleHidDevice3, 4));
                        Log.i("BleHidDevice", "All LE links down, needsReconnect cleared");
                    }
                }
                // Posted for every state change: connected, disconnected or any other.
                bleHidDevice = (BleHidDevice) this.owner;
                bleHidDevice.handler.post(new BleHidTask(bleHidDevice, 5));
                return;
            default:
                // In Carlink mode, a successful connect (status 0, state 2) is only logged. A drop
                // (state 0) is forwarded to the main handler whatever its status, and other states
                // are ignored.
                if (i == 0 && i2 == 2) {
                    Log.d("CarlinkReceiver", "Phone opened a GATT connection");
                    return;
                }
                if (i2 == 0) {
                    CarlinkBleService carlinkBleService = (CarlinkBleService) this.owner;
                    bluetoothDevice.getClass();
                    Handler handler2 = carlinkBleService.mainHandler;
                    handler2.post(new DispatchTask3(6, carlinkBleService, bluetoothDevice));
                    return;
                }
                return;
        }
    }

    @Override
    public final void onCharacteristicWriteRequest(BluetoothDevice bluetoothDevice, int i, BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean z, boolean z2, int i2, byte[] bArr) {
        int i3;
        BluetoothGattServer bluetoothGattServer;
        switch (this.mode) {
            case 0:
                BleHidDevice bleHidDevice = (BleHidDevice) this.owner;
                bluetoothDevice.getClass();
                bluetoothGattCharacteristic.getClass();
                bArr.getClass();
                boolean z4 = false;
                // z is preparedWrite and i2 is the offset. Only a plain write at offset 0 can be
                // accepted: exactly 1 byte on the control point, or exactly 8 bytes on the report
                // characteristic (matched by reference). A 7-byte report write, for example, gets
                // status 6.
                if (!z && i2 == 0) {
                    if (Equality.areEqual(bluetoothGattCharacteristic.getUuid(), BleHidDevice.hidControlPointUuid)) {
                        z4 = bArr.length == 1;
                    } else if (bluetoothGattCharacteristic == bleHidDevice.reportCharacteristic && bArr.length == 8) {
                        z4 = true;
                    }
                }
                // A response is sent only when the client asked for one (z2) and the server still
                // exists. Status 0 is GATT_SUCCESS and 6 is GATT_REQUEST_NOT_SUPPORTED, and the
                // request offset is echoed back.
                if (z2 && (bluetoothGattServer = bleHidDevice.gattServer) != null) {
                    if (z4) {
                        i3 = 0;
                    } else {
                        i3 = 6;
                    }
                    bluetoothGattServer.sendResponse(bluetoothDevice, i, i3, i2, null);
                    return;
                }
                return;
            default:
                CarlinkBleService carlinkBleService = (CarlinkBleService) this.owner;
                bluetoothDevice.getClass();
                bluetoothGattCharacteristic.getClass();
                bArr.getClass();
                UUID uuid = CarlinkBleService.CHARACTERISTIC_UUID_A;
                JSONObject jSONObject = null;
                // Accepted only on characteristic A, as a plain write at offset 0 of at most 512
                // bytes that parses as a JSON object. A parse error is caught as a Failure
                // instead of being thrown.
                if (Equality.areEqual(bluetoothGattCharacteristic.getUuid(), uuid) && !z && i2 == 0 && bArr.length <= 512) {
                    Object parsed;
                    try {
                        parsed = new JSONObject(new String(bArr, StandardCharsets.UTF_8));
                    } catch (Throwable th) {
                        parsed = new Failure(th);
                    }
                    if (!(parsed instanceof Failure)) {
                        jSONObject = (JSONObject) parsed;
                    }
                }
                // Status 257 is GATT_FAILURE. The response always carries offset 0 and is sent
                // before the parsed object is dispatched.
                if (z2 && (bluetoothGattServer = carlinkBleService.gattServer) != null) {
                    if (jSONObject != null) {
                        i3 = 0;
                    } else {
                        i3 = 257;
                    }
                    bluetoothGattServer.sendResponse(bluetoothDevice, i, i3, 0, null);
                }
                // Only a parsed object reaches the main handler, as DispatchTask4; a rejected
                // write ends after its response.
                if (jSONObject != null) {
                    carlinkBleService.mainHandler.post(new DispatchTask4(jSONObject, carlinkBleService, bluetoothDevice, 0));
                    return;
                }
                return;
        }
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice bluetoothDevice, int i, int i2, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        int level;
        byte[] bArr = null;
        switch (this.mode) {
            case 0:
                BleHidDevice bleHidDevice = (BleHidDevice) this.owner;
                bluetoothDevice.getClass();
                bluetoothGattCharacteristic.getClass();
                // i is the request id and i2 the read offset; both go to sendGattResponse along
                // with the chosen value.
                UUID uUID = bluetoothGattCharacteristic.getUuid();
                if (Equality.areEqual(uUID, BleHidDevice.reportMapUuid)) {
                    bArr = bleHidDevice.hidDescriptor;
                } else if (Equality.areEqual(uUID, BleHidDevice.hidInformationUuid)) {
                    // Fixed four-byte HID Information value.
                    bArr = new byte[]{17, 1, 0, 2};
                } else if (Equality.areEqual(uUID, BleHidDevice.reportUuid)) {
                    Object obj = null;
                    // Looks for the HidReport whose characteristic is this exact object. A report
                    // characteristic with no matching entry reads as 8 zero bytes.
                    for (HidReport hidReport : bleHidDevice.reports) {
                        if (hidReport.characteristic == bluetoothGattCharacteristic) {
                            obj = hidReport;
                            break;
                        }
                    }
                    HidReport hidReport2 = (HidReport) obj;
                    if (hidReport2 != null) {
                        // Only the connected, bonded device reads currentValue, while everyone else
                        // reads defaultValue. Both fall back to 8 zero bytes when missing.
                        if (Equality.areEqual(bleHidDevice.connectedDevice, bluetoothDevice) && bleHidDevice.isBonded(bluetoothDevice)) {
                            bArr = hidReport2.currentValue;
                        } else {
                            bArr = hidReport2.defaultValue;
                        }
                        if (bArr == null) {
                            bArr = new byte[8];
                        }
                    } else {
                        bArr = new byte[8];
                    }
                } else if (Equality.areEqual(uUID, BleHidDevice.pnpIdUuid)) {
                    // Stays null unless the device is configured as a gamepad.
                    bArr = null;
                    if (bleHidDevice.gamepad) {
                        bArr = InputProfileTables.sentinelBytes;
                    }
                } else if (Equality.areEqual(uUID, BleHidDevice.protocolModeUuid)) {
                    // Protocol Mode always reads 1.
                    bArr = new byte[]{1};
                } else if (Equality.areEqual(uUID, BleHidDevice.manufacturerNameUuid)) {
                    bArr = ByteUtils.toByteArray(bleHidDevice.deviceName);
                } else if (Equality.areEqual(uUID, BleHidDevice.batteryLevelUuid)) {
                    BatteryManager batteryManager = null;
                    // getSystemService may return null or an object of another type, so the
                    // instanceof check guards the cast. Without a BatteryManager the level is 0.
                    Object systemService = bleHidDevice.context.getSystemService("batterymanager");
                    if (systemService instanceof BatteryManager) {
                        batteryManager = (BatteryManager) systemService;
                    }
                    if (batteryManager != null) {
                        // Property 4 is BatteryManager.BATTERY_PROPERTY_CAPACITY.
                        level = batteryManager.getIntProperty(4);
                    } else {
                        level = 0;
                    }
                    // The reading passes through clamp with bounds 0 and 100 and is sent as a
                    // single byte.
                    bArr = new byte[]{(byte) MathUtils.clamp(level, 0, 100)};
                }
                // A UUID that matches none of the branches leaves bArr null and is still answered
                // through sendGattResponse.
                BleHidDevice.sendGattResponse(bleHidDevice, bluetoothDevice, i, i2, bArr);
                return;
            default:
                // Carlink mode serves no reads of its own and falls back to the platform default.
                super.onCharacteristicReadRequest(bluetoothDevice, i, i2, bluetoothGattCharacteristic);
                return;
        }
    }

    @Override
    public final void onNotificationSent(BluetoothDevice bluetoothDevice, int i) {
        switch (this.mode) {
            case 0:
                BleHidDevice bleHidDevice = (BleHidDevice) this.owner;
                bluetoothDevice.getClass();
                // Holds the owner's monitor so that comparing and clearing sendingDevice happen as
                // one step for other code that also synchronizes on the owner.
                synchronized (bleHidDevice) {
                    // Notifications for any other device are ignored. After sendingDevice is
                    // cleared, status 0 goes on to sendNextReport for the same device, while any
                    // other status is logged and that device is disconnected.
                    if (Equality.areEqual(bleHidDevice.sendingDevice, bluetoothDevice)) {
                        bleHidDevice.sendingDevice = null;
                        if (i == 0) {
                            bleHidDevice.sendNextReport(bluetoothDevice);
                        } else {
                            Log.w("BleHidDevice", "HID notification failed: " + i);
                            bleHidDevice.disconnect(bluetoothDevice);
                        }
                    }
                }
                return;
            default:
                // Carlink reports only failed notifications, through postStatus; success is
                // silent.
                if (i != 0) {
                    ((CarlinkBleService) this.owner).postStatus("Could not deliver Wi-Fi Direct settings (" + i + ")");
                    return;
                }
                return;
        }
    }

    @Override
    public final void onDescriptorWriteRequest(BluetoothDevice bluetoothDevice, int i, BluetoothGattDescriptor bluetoothGattDescriptor, boolean z, boolean z2, int i2, byte[] bArr) {
        int i3;
        int i4;
        int i5;
        BluetoothGattServer bluetoothGattServer;
        switch (this.mode) {
            case 0:
                boolean z3;
                BleHidDevice bleHidDevice = (BleHidDevice) this.owner;
                bluetoothDevice.getClass();
                bluetoothGattDescriptor.getClass();
                bArr.getClass();
                // True only for exactly ENABLE_NOTIFICATION_VALUE, so ENABLE_INDICATION_VALUE
                // counts as neither enable nor disable and is rejected below.
                boolean equals = Arrays.equals(bArr, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Linear search, by reference, for the report that owns the descriptor's
                // characteristic; hidReport stays null if none matches.
                ListIterator it = bleHidDevice.reports.listIterator(0);
                HidReport hidReport = null;
                while (true) {
                    ListIterator listCursor = it;
                    if (!listCursor.hasNext()) {
                        break;
                    }
                    Object next = listCursor.next();
                    if (((HidReport) next).characteristic == bluetoothGattDescriptor.getCharacteristic()) {
                        hidReport = (HidReport) next;
                        break;
                    }
                }
                HidReport hidReport2 = hidReport;
                // All conditions must hold: the server exists, the report was found, the
                // descriptor is the CCCD, the write is plain at offset 0, the device is bonded,
                // and the value is exactly enable or disable notifications.
                if (bleHidDevice.gattServer != null && hidReport2 != null && Equality.areEqual(bluetoothGattDescriptor.getUuid(), BleHidDevice.cccdUuid) && !z && i2 == 0 && bleHidDevice.isBonded(bluetoothDevice) && (equals || Arrays.equals(bArr, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE))) {
                    z3 = true;
                } else {
                    z3 = false;
                }
                if (z3) {
                    // The choice is stored per report id and device address. apply() queues the
                    // preference write rather than waiting for it.
                    String prefKey = bleHidDevice.prefKey(hidReport2.id, bluetoothDevice.getAddress());
                    SharedPreferences.Editor edit = bleHidDevice.cccdPrefs.edit();
                    edit.putBoolean(prefKey, equals).apply();
                    // Enabling binds the device. Disabling resets only when this device is the
                    // connected one and isSubscribed now returns false for it.
                    if (equals) {
                        bleHidDevice.bindDevice(bluetoothDevice, true);
                    } else if (Equality.areEqual(bleHidDevice.connectedDevice, bluetoothDevice) && !bleHidDevice.isSubscribed(bluetoothDevice)) {
                        bleHidDevice.reset();
                    }
                    Log.i("BleHidDevice", "HID report " + hidReport2.id + " notifications enabled=" + equals);
                    // BleHidTask kind 6 is posted for every accepted CCCD write, whether it
                    // enables or disables.
                    bleHidDevice.handler.post(new BleHidTask(bleHidDevice, 6));
                }
                // Accepted writes get status 0 and rejected ones 6, with the request offset
                // echoed.
                if (z2 && (bluetoothGattServer = bleHidDevice.gattServer) != null) {
                    if (z3) {
                        i3 = 0;
                    } else {
                        i3 = 6;
                    }
                    bluetoothGattServer.sendResponse(bluetoothDevice, i, i3, i2, null);
                    return;
                }
                return;
            default:
                CarlinkBleService carlinkBleService = (CarlinkBleService) this.owner;
                bluetoothDevice.getClass();
                bluetoothGattDescriptor.getClass();
                bArr.getClass();
                // Carlink accepts a CCCD write of exactly enable or disable notifications at
                // offset 0 but stores nothing. i4 only chooses the status: 0, or 257
                // (GATT_FAILURE).
                if (Equality.areEqual(bluetoothGattDescriptor.getUuid(), CarlinkBleService.CLIENT_CONFIG_DESCRIPTOR_UUID) && !z && i2 == 0 && (Arrays.equals(bArr, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) || Arrays.equals(bArr, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE))) {
                    i4 = 1;
                } else {
                    i4 = 0;
                }
                if (z2 && (bluetoothGattServer = carlinkBleService.gattServer) != null) {
                    if (i4 != 0) {
                        i5 = 0;
                    } else {
                        i5 = 257;
                    }
                    bluetoothGattServer.sendResponse(bluetoothDevice, i, i5, 0, null);
                    return;
                }
                return;
        }
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice bluetoothDevice, int i, int i2, BluetoothGattDescriptor bluetoothGattDescriptor) {
        switch (this.mode) {
            case 0:
                BleHidDevice bleHidDevice = (BleHidDevice) this.owner;
                bluetoothDevice.getClass();
                bluetoothGattDescriptor.getClass();
                Object obj = null;
                // Same by-reference search as for descriptor writes; obj is set back to null if
                // the list runs out.
                ListIterator it = bleHidDevice.reports.listIterator(0);
                while (true) {
                    ListIterator listCursor = it;
                    if (!listCursor.hasNext()) {
                        obj = null;
                        break;
                    }
                    obj = listCursor.next();
                    if (((HidReport) obj).characteristic == bluetoothGattDescriptor.getCharacteristic()) {
                        break;
                    }
                }
                HidReport hidReport = (HidReport) obj;
                UUID uUID = bluetoothGattDescriptor.getUuid();
                byte[] bArr = null;
                if (Equality.areEqual(uUID, BleHidDevice.reportReferenceUuid)) {
                    // The Report Reference value is the report id followed by 1 for a known
                    // report, or the fixed pair {3, 2} when no report owns the characteristic.
                    bArr = hidReport == null ? new byte[]{3, 2} : new byte[]{(byte) hidReport.id, 1};
                } else if (Equality.areEqual(uUID, BleHidDevice.cccdUuid) && hidReport != null) {
                    if (bleHidDevice.isReportEnabled(bluetoothDevice, hidReport)) {
                        bArr = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    } else {
                        bArr = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                    }
                }
                BleHidDevice.sendGattResponse(bleHidDevice, bluetoothDevice, i, i2, bArr);
                return;
            default:
                super.onDescriptorReadRequest(bluetoothDevice, i, i2, bluetoothGattDescriptor);
                return;
        }
    }

    @Override
    public final void onServiceAdded(int i, BluetoothGattService bluetoothGattService) {
        switch (this.mode) {
            case 0:
                BleHidDevice bleHidDevice = (BleHidDevice) this.owner;
                bluetoothGattService.getClass();
                // A non-zero status stops the chain here, so later services are never added and
                // enabled is not set.
                if (i != 0) {
                    Log.w("BleHidDevice", "HID service registration failed: " + i);
                    return;
                }
                // Ignored if the owner's server has already been cleared.
                if (bleHidDevice.gattServer != null) {
                    // Android allows only one pending addService at a time, so each service is
                    // added only after the previous one is confirmed: device information, then
                    // battery, then the service taken from scheduler.
                    if (Equality.areEqual(bluetoothGattService.getUuid(), BleHidDevice.deviceInfoServiceUuid)) {
                        BluetoothGattService bluetoothGattService2 = new BluetoothGattService(BleHidDevice.batteryServiceUuid, 0);
                        UUID uUID = BleHidDevice.batteryLevelUuid;
                        uUID.getClass();
                        // A single battery level characteristic with PROPERTY_READ (2) and
                        // PERMISSION_READ_ENCRYPTED (2).
                        bluetoothGattService2.addCharacteristic(new BluetoothGattCharacteristic(uUID, 2, 2));
                        BluetoothGattServer bluetoothGattServer = bleHidDevice.gattServer;
                        // If addService returns false, the chain also ends, with only a log
                        // message.
                        if (bluetoothGattServer == null || !bluetoothGattServer.addService(bluetoothGattService2)) {
                            Log.w("BleHidDevice", "Battery service unavailable");
                            return;
                        }
                        return;
                    }
                    if (Equality.areEqual(bluetoothGattService.getUuid(), BleHidDevice.batteryServiceUuid)) {
                        BluetoothGattServer bluetoothGattServer2 = bleHidDevice.gattServer;
                        if (bluetoothGattServer2 == null || !bluetoothGattServer2.addService((BluetoothGattService) bleHidDevice.scheduler.getValue())) {
                            Log.w("BleHidDevice", "HID service unavailable");
                            return;
                        }
                        return;
                    }
                    // A confirmed service that matches neither UUID is treated as the last step.
                    // enabled now lets later connects call restoreBondedDevice.
                    bleHidDevice.enabled = true;
                    Log.i("BleHidDevice", "HID database published");
                    Collection collection = bleHidDevice.sessions.values();
                    collection.getClass();
                    // Only devices already in sessions at publication time are tried here.
                    if (!collection.isEmpty()) {
                        Iterator it = collection.iterator();
                        while (it.hasNext() && !BleHidDevice.restoreBondedDevice(bleHidDevice, (BluetoothDevice) it.next())) {
                            // stops at the first device that can be restored
                        }
                    }
                    // Same re-arm as on connect: at most one disconnect task pending, due 5000 ms
                    // from now. Advertising then starts and BleHidTask kind 7 is posted.
                    Handler handler = bleHidDevice.handler;
                    BleHidTask bleHidTask = bleHidDevice.disconnectTask;
                    handler.removeCallbacks(bleHidTask);
                    handler.postDelayed(bleHidTask, 5000L);
                    bleHidDevice.startAdvertising();
                    bleHidDevice.handler.post(new BleHidTask(bleHidDevice, 7));
                    return;
                }
                return;
            default:
                CarlinkBleService carlinkBleService = (CarlinkBleService) this.owner;
                bluetoothGattService.getClass();
                // Carlink treats a non-zero status, or any service other than
                // CARLINK_SERVICE_UUID, as a failure reported through postStatus. Success posts
                // BleAdvertiseTask kind 2 to the main handler.
                if (i != 0 || !Equality.areEqual(bluetoothGattService.getUuid(), CarlinkBleService.CARLINK_SERVICE_UUID)) {
                    carlinkBleService.postStatus("GATT service registration failed (" + i + ")");
                    return;
                }
                carlinkBleService.mainHandler.post(new BleAdvertiseTask(carlinkBleService, 2));
                return;
        }
    }
}
