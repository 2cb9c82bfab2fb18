/*
 * Serves a Bluetooth LE HID input device (gamepad, pointer, mouse or keyboard) from an Android
 * GATT server, advertises it, and pushes input reports to one bound host. The constructor fixes
 * the report set and descriptor from the input type, opens the GATT server and registers for
 * bond-state broadcasts. A host must be bound through bindDevice before sendReport does anything.
 * Reports then pass through a bounded queue, with at most one notification in flight, marked by
 * sendingDevice. A report may be sent only when the host is bonded and a flag for that report and
 * address is stored in SharedPreferences.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.nortevo.arctrl.receiver.ReceiverApplication;

import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BleHidDevice implements AutoCloseable {
    public final ReceiverApplication context;
    public final InputType deviceType;
    public final String deviceName;
    public final Transform bondStore;
    public final Transform subscriptionStore;
    public final Transform connectStore;
    public final CastController inputSource;
    public final BluetoothLeAdvertiser advertiser;
    public final Handler handler;
    public final boolean gamepad;
    /**
     * Reports this device type exposes, chosen in the constructor. Each carries an id, a default
     * value, a current value and its characteristic.
     */
    public final BuilderList<HidReport> reports;
    public final byte[] hidDescriptor;
    /**
     * Stored notification flags keyed by prefKey, read by isReportEnabled. A missing key counts as
     * disabled.
     */
    public final SharedPreferences cccdPrefs;
    /**
     * QueuedReport entries waiting for connectedDevice. sendReport caps them at 128 and reset
     * empties them.
     */
    public final CircularDeque sendQueue;
    public final BluetoothGattCharacteristic reportCharacteristic;
    public final LazyValue scheduler;
    public final ConcurrentHashMap sessions;
    public final DeviceEventReceiver bondStateReceiver;
    public final BleHidAdvertiseCallback advertiseCallback;
    /**
     * close sets this to null, and after that sendReport, sendNextReport and bindDevice refuse to
     * act.
     */
    public volatile BluetoothGattServer gattServer;
    /**
     * bindDevice accepts a host only while this is true.
     */
    public volatile boolean enabled;
    /**
     * While true, restoreBondedDevice will not rebind a host. bindDevice clears it.
     */
    public volatile boolean suspended;
    /**
     * The one host that reports go to. reset clears it, and disconnect acts only for this device.
     */
    public volatile BluetoothDevice connectedDevice;
    /**
     * Non-null while a notification is outstanding, which holds back sendNextReport. reset clears
     * it.
     */
    public BluetoothDevice sendingDevice;
    /**
     * Removed from the handler on bind and on close, so a pending run of it does not follow
     * either.
     */
    public final BleHidTask disconnectTask;

    public BleHidDevice(ReceiverApplication context, InputType deviceType, boolean suspended, Transform bondStore, Transform subscriptionStore, Transform connectStore, CastController inputSource) {
        byte[] obj;
        this.context = context;
        this.deviceType = deviceType;
        this.deviceName = "BiggerDroid TV";
        this.bondStore = bondStore;
        this.subscriptionStore = subscriptionStore;
        this.connectStore = connectStore;
        this.inputSource = inputSource;
        Object systemService = context.getSystemService("bluetooth");
        // Throws NullPointerException at once if the context has no Bluetooth service.
        systemService.getClass();
        BluetoothManager bluetoothManager = (BluetoothManager) systemService;
        // This may be null, which startAdvertising, close and the check at the end of the
        // constructor allow for.
        this.advertiser = bluetoothManager.getAdapter().getBluetoothLeAdvertiser();
        this.handler = new Handler(Looper.getMainLooper());
        boolean gamepadMode = deviceType == InputType.GAMEPAD;
        this.gamepad = gamepadMode;
        BuilderList reportList = BluetoothSupport.createBuilderList();
        // Report ids follow the type. A gamepad gets report 1, a mouse gets report 6 (4 bytes), a
        // keyboard gets report 7 (8 bytes), and a pointer gets both 6 and 7.
        if (gamepadMode) {
            reportList.add(new HidReport(1, InputProfileTables.defaultReport));
        }
        if (deviceType == InputType.POINTER || deviceType == InputType.MOUSE) {
            reportList.add(new HidReport(6, new byte[4]));
        }
        if (deviceType == InputType.POINTER || deviceType == InputType.KEYBOARD) {
            reportList.add(new HidReport(7, new byte[8]));
        }
        this.reports = BluetoothSupport.freeze(reportList);
        // The descriptor is picked by the enum ordinal. Ordinal 0 takes
        // InputProfileTables.descriptorBytes, 1 the pointer descriptor, 2 the mouse descriptor and
        // 3 the keyboard descriptor. Any other ordinal goes through Logger2.unreachable.
        int ordinal = deviceType.ordinal();
        if (ordinal == 0) {
            obj = InputProfileTables.descriptorBytes;
        } else if (ordinal != 1) {
            if (ordinal == 2) {
                obj = HidDescriptors.mouseDescriptor;
            } else if (ordinal == 3) {
                obj = HidDescriptors.keyboardDescriptor;
            } else {
                Logger2.unreachable();
                throw null;
            }
        } else {
            obj = HidDescriptors.pointerDescriptor;
        }
        this.hidDescriptor = obj;
        // Mode 0 is a private preference file. Its flags persist beyond this object, so a host's
        // report subscriptions stay recorded across instances.
        this.cccdPrefs = context.getSharedPreferences("bluetooth_hid_cccd", 0);
        this.sendQueue = new CircularDeque();
        UUID uuid = reportUuid;
        uuid.getClass();
        // Properties 14 are read, write and write-without-response. Permissions 34 require an
        // encrypted link for both reads and writes.
        this.reportCharacteristic = new BluetoothGattCharacteristic(uuid, 14, 34);
        IndexedFunction initializer = new IndexedFunction(4, this);
        this.scheduler = new LazyValue(initializer);
        this.suspended = suspended;
        this.sessions = new ConcurrentHashMap();
        this.disconnectTask = new BleHidTask(this, 0);
        this.bondStateReceiver = new DeviceEventReceiver(2, this);
        this.advertiseCallback = new BleHidAdvertiseCallback();
        HidGattServerCallback hidGattServerCallback = new HidGattServerCallback(this, 0);
        // Bond-state changes reach bondStateReceiver until close unregisters it.
        CloseUtils.registerReceiver(context, this.bondStateReceiver, new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED"));
        // Here only the Device Information service is added, as a primary service (type 0). It has
        // a readable manufacturer name characteristic and, for gamepads, a PnP ID.
        BluetoothGattService bluetoothGattService = new BluetoothGattService(deviceInfoServiceUuid, 0);
        UUID uuid2 = manufacturerNameUuid;
        uuid2.getClass();
        bluetoothGattService.addCharacteristic(new BluetoothGattCharacteristic(uuid2, 2, 1));
        if (gamepadMode) {
            UUID uuid3 = pnpIdUuid;
            uuid3.getClass();
            bluetoothGattService.addCharacteristic(new BluetoothGattCharacteristic(uuid3, 2, 1));
        }
        BluetoothGattServer openGattServer = bluetoothManager.openGattServer(context, hidGattServerCallback);
        this.gattServer = openGattServer;
        BluetoothLeAdvertiser bluetoothLeAdvertiser = this.advertiser;
        // A missing advertiser, a failed server open or a rejected service is only logged. The
        // object is still built, though gattServer may be null.
        if (bluetoothLeAdvertiser == null || openGattServer == null || !openGattServer.addService(bluetoothGattService)) {
            Log.w("BleHidDevice", "HID server unavailable");
        }
    }

    /**
     * Answers a GATT request. With a value and a valid offset, the status is 0 and the data is
     * what ByteArrayUtil.copyRange gives from offset to the end. A null value gives status 6
     * (request not supported) and an offset outside 0..length gives 7 (invalid offset), both with
     * no data. For a 4-byte value, offset 4 succeeds and offset 5 fails with 7. Nothing is sent
     * once gattServer is null.
     */
    public static final void sendGattResponse(BleHidDevice bleHidDevice, BluetoothDevice bluetoothDevice, int requestId, int offset, byte[] value) {
        int status;
        if (value == null) {
            status = 6;
        } else if (offset < 0 || offset > value.length) {
            status = 7;
        } else {
            status = 0;
        }
        BluetoothGattServer bluetoothGattServer = bleHidDevice.gattServer;
        if (bluetoothGattServer != null) {
            if (value != null && status == 0) {
                value = ByteArrayUtil.copyRange(offset, value.length, value);
            } else {
                value = null;
            }
            bluetoothGattServer.sendResponse(bluetoothDevice, requestId, status, offset, value);
        }
    }

    /**
     * Rebinds a bonded host that already has a stored report subscription, unless the device is
     * suspended. It passes replaceExisting as false, so another bound host is never displaced.
     */
    public static final boolean restoreBondedDevice(BleHidDevice bleHidDevice, BluetoothDevice bluetoothDevice) {
        return !bleHidDevice.suspended && bleHidDevice.isSubscribed(bluetoothDevice) && bleHidDevice.bindDevice(bluetoothDevice, false);
    }

    // True when at least one report has notifications enabled for the device
    public final boolean isSubscribed(BluetoothDevice bluetoothDevice) {
        if (this.reports.isEmpty()) {
            return false;
        }
        ListIterator it = this.reports.listIterator(0);
        while (it.hasNext()) {
            if (isReportEnabled(bluetoothDevice, (HidReport) it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queues one input report for connectedDevice and tries to send it. It returns false when the
     * id is not among reports, the length differs, no host is bound, the host has not enabled this
     * report, the server is closed or the queue is full. The lock also covers the sendNextReport
     * call.
     */
    public final synchronized boolean sendReport(int id, byte[] data, boolean coalesce) {
        Object obj;
        // A null payload throws NullPointerException.
        data.getClass();
        ListIterator it = this.reports.listIterator(0);
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((HidReport) obj).id == id) {
                break;
            }
        }
        HidReport y = (HidReport) obj;
        if (y == null) {
            return false;
        }
        // The payload must match the default value's length, for example 8 bytes for report 7.
        if (y.defaultValue.length != data.length) {
            return false;
        }
        BluetoothDevice bluetoothDevice = this.connectedDevice;
        if (bluetoothDevice != null) {
            if (!isReportEnabled(bluetoothDevice, y)) {
                bluetoothDevice = null;
            }
            if (bluetoothDevice != null) {
                if (this.gattServer == null) {
                    return false;
                }
                CircularDeque queue = this.sendQueue;
                QueuedReport lastReport;
                if (queue.isEmpty()) {
                    lastReport = null;
                } else {
                    // Peeks at the newest queued entry, whose slot is head plus size minus one,
                    // wrapped into the backing array by positiveMod.
                    Object[] elements = queue.elementData;
                    int head = queue.head;
                    lastReport = (QueuedReport) elements[queue.positiveMod(queue.getSize() - 1 + head)];
                }
                // An identical coalescible gamepad report still waiting in the queue is replaced
                if (this.gamepad && coalesce && lastReport != null && lastReport.coalesce) {
                    if (InputProfileTables.reportsMatch(lastReport.data, data)) {
                        queue.removeLast();
                    }
                }
                // At 128 pending reports the host is disconnected, and the reset inside disconnect
                // empties the queue.
                if (queue.size >= 128) {
                    Log.w("BleHidDevice", "HID send queue full");
                    disconnect(bluetoothDevice);
                    return false;
                }
                queue.addLast(new QueuedReport(y, data, coalesce));
                // The report joins the back of the queue, so earlier input goes first.
                // sendNextReport sends it now only if nothing is in flight.
                return sendNextReport(bluetoothDevice);
            }
        }
        return false;
    }

    /**
     * Sends the oldest queued report when no notification is outstanding, and sets sendingDevice
     * so later calls wait until it is cleared. It returns true when a notification was submitted,
     * one is already in flight or the queue is empty. It returns false when the server is closed
     * or submission fails, and a failure also disconnects the host.
     */
    public final boolean sendNextReport(BluetoothDevice bluetoothDevice) {
        if (this.sendingDevice == null) {
            CircularDeque queue = this.sendQueue;
            QueuedReport queued = (QueuedReport) (queue.isEmpty() ? null : queue.removeFirst());
            if (queued != null) {
                HidReport report = queued.report;
                byte[] data = queued.data;
                BluetoothGattServer bluetoothGattServer = this.gattServer;
                boolean sent = false;
                if (bluetoothGattServer == null) {
                    return false;
                }
                data.getClass();
                // The report's currentValue takes the payload as it is sent, and reset later
                // restores the default.
                report.currentValue = data;
                this.sendingDevice = bluetoothDevice;
                // From API 33 the notification goes through FloatMath.notifyChanged, where status
                // 0 counts as success. Older releases set the characteristic value and call the
                // boolean notifyCharacteristicChanged without confirmation.
                if (Build.VERSION.SDK_INT >= 33) {
                    int status = FloatMath.notifyChanged(bluetoothGattServer, bluetoothDevice, report.characteristic, data);
                    // Level 3 is DEBUG, so the status is logged only when debug logging is on for
                    // this tag.
                    if (Log.isLoggable("BleHidDevice", 3)) {
                        Log.d("BleHidDevice", "HID report " + (report.id) + " submission status=" + status);
                    }
                    sent = status == 0;
                } else {
                    report.characteristic.setValue(data);
                    sent = bluetoothGattServer.notifyCharacteristicChanged(bluetoothDevice, report.characteristic, false);
                }
                if (!sent) {
                    disconnect(bluetoothDevice);
                }
                return sent;
            }
        }
        return true;
    }

    /**
     * Does nothing without an advertiser.
     */
    public final void startAdvertising() {
        BluetoothLeAdvertiser bluetoothLeAdvertiser = this.advertiser;
        if (bluetoothLeAdvertiser == null) {
            return;
        }
        // Connectable advertising with no timeout, mode 2 (low latency) and power level 3 (high).
        // The advertisement lists the HID and Device Information service UUIDs, and the scan
        // response carries the device name.
        AdvertiseSettings build = new AdvertiseSettings.Builder().setAdvertiseMode(2).setTxPowerLevel(3).setConnectable(true).setTimeout(0).build();
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        AdvertiseData.Builder addServiceUuid = builder.addServiceUuid(new ParcelUuid(hidServiceUuid));
        bluetoothLeAdvertiser.startAdvertising(build, addServiceUuid.addServiceUuid(new ParcelUuid(deviceInfoServiceUuid)).build(), new AdvertiseData.Builder().setIncludeDeviceName(true).build(), this.advertiseCallback);
    }

    /**
     * Builds the preference key for one report and host. Report 6, for example, gives
     * "receiver:6:" followed by the device address.
     */
    public final String prefKey(int reportId, String address) {
        return "receiver:" + reportId + ":" + address;
    }

    @Override
    public final void close() {
        // The pending disconnectTask is cancelled first. Failures while unregistering the receiver
        // or stopping advertising are swallowed, so the server is still closed and the state
        // reset.
        this.handler.removeCallbacks(this.disconnectTask);
        try {
            this.context.unregisterReceiver(this.bondStateReceiver);
        } catch (Throwable unused) {
        }
        try {
            BluetoothLeAdvertiser bluetoothLeAdvertiser = this.advertiser;
            if (bluetoothLeAdvertiser != null) {
                bluetoothLeAdvertiser.stopAdvertising(this.advertiseCallback);
            }
        } catch (Throwable unused2) {
        }
        this.sessions.clear();
        BluetoothGattServer bluetoothGattServer = this.gattServer;
        if (bluetoothGattServer != null) {
            bluetoothGattServer.close();
        }
        // With gattServer cleared, later sends and binds return false.
        this.gattServer = null;
        reset();
    }

    /**
     * Makes bluetoothDevice the report target when the server is open and enabled is set. A
     * different bound host blocks this unless replaceExisting is true, and switching hosts first
     * resets, dropping the old host's queued reports. It returns false when refused.
     */
    public final synchronized boolean bindDevice(BluetoothDevice bluetoothDevice, boolean replaceExisting) {
        BluetoothDevice bluetoothDevice2 = this.connectedDevice;
        if (this.gattServer != null && this.enabled && (bluetoothDevice2 == null || bluetoothDevice2.equals(bluetoothDevice) || replaceExisting)) {
            if (bluetoothDevice2 != null && !bluetoothDevice2.equals(bluetoothDevice)) {
                reset();
            }
            this.connectedDevice = bluetoothDevice;
            this.suspended = false;
            this.handler.removeCallbacks(this.disconnectTask);
            this.handler.post(new BleHidTask(this, 2));
            // subscriptionStore gets the address only when the bound host changes, not when the
            // same host binds again. A bind with replaceExisting false is also logged as a
            // restore.
            if (!StringUtils.areEqual(bluetoothDevice2, bluetoothDevice)) {
                if (!replaceExisting) {
                    Log.i("BleHidDevice", "Restored bonded HID notification subscription");
                }
                Transform transform = this.subscriptionStore;
                String address = bluetoothDevice.getAddress();
                address.getClass();
                transform.apply(address);
            }
            return true;
        }
        return false;
    }

    /**
     * Acts only for the bound host, as judged by StringUtils.areEqual. It resets state and, while
     * the server is open, cancels the GATT connection.
     */
    public final synchronized void disconnect(BluetoothDevice bluetoothDevice) {
        if (!StringUtils.areEqual(this.connectedDevice, bluetoothDevice)) {
            return;
        }
        reset();
        BluetoothGattServer bluetoothGattServer = this.gattServer;
        if (bluetoothGattServer != null) {
            bluetoothGattServer.cancelConnection(bluetoothDevice);
        }
    }

    /**
     * Bond state 12 is BOND_BONDED and type 1 is DEVICE_TYPE_CLASSIC, so a classic-only device
     * never counts. bondStore must also return true for the address.
     */
    public final boolean isBonded(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice.getBondState() == 12 && bluetoothDevice.getType() != 1) {
            String address = bluetoothDevice.getAddress();
            address.getClass();
            if (((Boolean) this.bondStore.apply(address)).booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A report counts as enabled only for a bonded device whose stored flag for this report id and
     * address is true.
     */
    public final boolean isReportEnabled(BluetoothDevice bluetoothDevice, HidReport y) {
        if (isBonded(bluetoothDevice)) {
            String address = bluetoothDevice.getAddress();
            address.getClass();
            String prefKey = prefKey(y.id, address);
            if (this.cccdPrefs.getBoolean(prefKey, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the bound host and the in-flight marker, empties the queue and puts each report's
     * currentValue back to its defaultValue. It shares the lock of sendReport and bindDevice.
     */
    public final synchronized void reset() {
        this.connectedDevice = null;
        this.sendingDevice = null;
        this.sendQueue.clear();
        ListIterator it = this.reports.listIterator(0);
        while (it.hasNext()) {
            HidReport report = (HidReport) it.next();
            byte[] defaultValue = report.defaultValue;
            defaultValue.getClass();
            report.currentValue = defaultValue;
        }
    }

    public static final int[] reportIds;
    public static final UUID hidServiceUuid;
    public static final UUID deviceInfoServiceUuid;
    public static final UUID batteryServiceUuid;
    public static final UUID batteryLevelUuid;
    public static final UUID manufacturerNameUuid;
    public static final UUID pnpIdUuid;
    public static final UUID reportMapUuid;
    public static final UUID hidInformationUuid;
    public static final UUID hidControlPointUuid;
    public static final UUID reportUuid;
    public static final UUID reportReferenceUuid;
    public static final UUID cccdUuid;
    public static final UUID protocolModeUuid;

    static {
        // reportIds lists the three ids the constructor can create. The short hex codes are
        // Bluetooth SIG assigned numbers, such as 1812 for the HID service and 2902 for the client
        // characteristic configuration descriptor, turned into UUIDs by
        // ArDeviceHelper.bluetoothUuid. protocolModeUuid is written out in full.
        ArDeviceHelper helper = new ArDeviceHelper((byte) 0, 23);
        reportIds = new int[]{1, 6, 7};
        protocolModeUuid = UUID.fromString("00002a4e-0000-1000-8000-00805f9b34fb");
        hidServiceUuid = ArDeviceHelper.bluetoothUuid(helper, "1812");
        deviceInfoServiceUuid = ArDeviceHelper.bluetoothUuid(helper, "180a");
        batteryServiceUuid = ArDeviceHelper.bluetoothUuid(helper, "180f");
        batteryLevelUuid = ArDeviceHelper.bluetoothUuid(helper, "2a19");
        manufacturerNameUuid = ArDeviceHelper.bluetoothUuid(helper, "2a29");
        pnpIdUuid = ArDeviceHelper.bluetoothUuid(helper, "2a50");
        hidInformationUuid = ArDeviceHelper.bluetoothUuid(helper, "2a4a");
        reportMapUuid = ArDeviceHelper.bluetoothUuid(helper, "2a4b");
        hidControlPointUuid = ArDeviceHelper.bluetoothUuid(helper, "2a4c");
        reportUuid = ArDeviceHelper.bluetoothUuid(helper, "2a4d");
        reportReferenceUuid = ArDeviceHelper.bluetoothUuid(helper, "2908");
        cccdUuid = ArDeviceHelper.bluetoothUuid(helper, "2902");
    }
}
