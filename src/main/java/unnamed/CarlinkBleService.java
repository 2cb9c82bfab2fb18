/*
 * Sets up the Bluetooth LE side of a receiver. It checks platform support and runtime permissions,
 * builds a GATT server that exposes one primary service with a writable characteristic and a
 * notifying one, and reports status text on the main thread. startAdvertising builds this state
 * and stopAdvertising tears it down; both share the advertiser and gattServer fields, and a
 * non-null gattServer marks setup as done. close is one-way: after it, startAdvertising returns at
 * once. Status messages go through postStatus, which logs them and then posts them to the
 * main-thread handler that close clears.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.qiyi.video.cn.R;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class CarlinkBleService implements AutoCloseable {
    public static final ParcelUuid ADVERTISE_SERVICE_UUID =
        ParcelUuid.fromString("0000fcfb-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid SERVICE_UUID_ONE =
        ParcelUuid.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid SERVICE_UUID_TWO =
        ParcelUuid.fromString("00000002-0000-1000-8000-00805f9b34fb");
    public static final UUID CARLINK_SERVICE_UUID =
        UUID.fromString("2abcc850-9935-4f8a-ba84-123456789100");
    public static final UUID CHARACTERISTIC_UUID_A =
        UUID.fromString("2abcc850-9935-4f8a-ba84-123456789101");
    public static final UUID CHARACTERISTIC_UUID_B =
        UUID.fromString("2abcc850-9935-4f8a-ba84-123456789102");
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID =
        UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final ReceiverPlayerActivity activity;
    public final HevcDecoderSelector callback;
    public final OutputTarget eventSink;
    public final Handler mainHandler;
    public final SecureRandom random;
    public final CryptoContext bleStateHelper;
    public final String pairingCode;
    public final DeviceEventReceiver broadcastReceiver;
    public final AdvertiseCallbackAdapter advertiseCallback;
    public final HidGattServerCallback gattServerCallback;
    public BluetoothLeAdvertiser advertiser;
    /**
     * Volatile so that a thread other than the one that set it sees the latest server. Null means
     * no server is open, which lets startAdvertising run setup again.
     */
    public volatile BluetoothGattServer gattServer;
    public BluetoothDevice connectedDevice;
    public boolean receiverRegistered;
    public WifiDirectController advertiseSession;
    /**
     * Set by close and never cleared; volatile so that startAdvertising running on another thread
     * sees it.
     */
    public volatile boolean closed;

    public CarlinkBleService(
        ReceiverPlayerActivity activity,
        HevcDecoderSelector callback,
        OutputTarget eventSink) {
        this.activity = activity;
        this.callback = callback;
        this.eventSink = eventSink;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.random = new SecureRandom();
        this.bleStateHelper = new CryptoContext(activity);
        // nextInt(900_000) gives 0..899999, so adding 100_000 yields a six-digit code from 100000
        // to 999999, fixed for the life of this instance.
        this.pairingCode = String.valueOf(random.nextInt(900_000) + 100_000);
        this.broadcastReceiver = new DeviceEventReceiver(3, this);
        this.advertiseCallback = new AdvertiseCallbackAdapter(1, this);
        this.gattServerCallback = new HidGattServerCallback(this, 1);
    }

    public static boolean supportsBleAndWifiDirect(final Activity activity) {
        // True only on API 23 or later with both the BLE and the Wi-Fi Direct system features; the
        // version test comes first, so older devices skip the feature lookups.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
            && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
    }

    public static String[] getMissingPermissions(final Activity activity) {
        final int sdk = Build.VERSION.SDK_INT;
        // On API 31+ the base list holds the advertise and connect permissions; on older versions
        // it is empty. appendItem then adds nearby Wi-Fi devices on API 33+ or fine location below
        // that. Example: on API 31 the candidates are advertise, connect and fine location.
        final ArrayList required = CollectionUtils2.appendItem(
            sdk >= Build.VERSION_CODES.S
                ? ExceptionUtils.toList(new String[]{
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT})
                : EmptyCollections.EMPTY_LIST,
            sdk >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.NEARBY_WIFI_DEVICES
                : Manifest.permission.ACCESS_FINE_LOCATION);
        // Only permissions not yet granted are returned, in candidate order; an empty array means
        // nothing needs requesting.
        final List<String> missing = new ArrayList<>();
        for (final Object permission : required) {
            if (activity.checkSelfPermission((String) permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add((String) permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    @Override
    public void close() {
        // A second call returns here, so the teardown below runs once per instance.
        if (closed) {
            return;
        }
        closed = true;
        // Drops status posts still queued, so no status delivery runs after close.
        mainHandler.removeCallbacksAndMessages(null);
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flag check.
        if (receiverRegistered) {
            activity.unregisterReceiver(broadcastReceiver);
        }
        receiverRegistered = false;
        if (advertiseSession != null) {
            advertiseSession.close();
        }
        advertiseSession = null;
        // Runs last, after the session is closed, and releases the advertiser and the GATT server.
        stopAdvertising();
    }

    public void startAdvertising() {
        try {
            if (closed) {
                return;
            }
            final BluetoothManager bluetoothManager =
                (BluetoothManager) SystemServices.getBluetoothManagerFromActivity(activity);
            final BluetoothAdapter adapter =
                bluetoothManager != null ? bluetoothManager.getAdapter() : null;
            // A missing manager and a missing adapter are both reported as BLE being unavailable.
            if (adapter == null) {
                postStatus(activity.getString(R.string.tv_carlink_ble_unavailable));
                return;
            }
            // With Bluetooth switched off, any server left from an earlier call is torn down
            // before reporting, so the next call after Bluetooth is turned on rebuilds from
            // scratch.
            if (!adapter.isEnabled()) {
                stopAdvertising();
                postStatus(activity.getString(R.string.tv_carlink_bluetooth_off));
                return;
            }
            // An open server means setup already finished, so repeated calls do nothing.
            if (gattServer != null) {
                return;
            }
            final BluetoothLeAdvertiser bluetoothLeAdvertiser = adapter.getBluetoothLeAdvertiser();
            if (bluetoothLeAdvertiser == null) {
                postStatus(activity.getString(R.string.tv_carlink_ble_unavailable));
                return;
            }
            // Stored before the server is opened, so stopAdvertising can release it if a later
            // step fails.
            advertiser = bluetoothLeAdvertiser;
            final BluetoothGattServer openedGattServer =
                bluetoothManager.openGattServer(activity, gattServerCallback);
            if (openedGattServer == null) {
                postStatus("Could not open GATT server");
                return;
            }
            gattServer = openedGattServer;
            final BluetoothGattService service =
                new BluetoothGattService(CARLINK_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // The writable characteristic takes data from the client. The notify-only
            // characteristic carries a client configuration descriptor, which a client writes to
            // turn on notifications.
            final BluetoothGattCharacteristic writeCharacteristic =
                new BluetoothGattCharacteristic(
                    CHARACTERISTIC_UUID_A,
                    BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            service.addCharacteristic(writeCharacteristic);
            final BluetoothGattCharacteristic notifyCharacteristic =
                new BluetoothGattCharacteristic(
                    CHARACTERISTIC_UUID_B,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            final BluetoothGattDescriptor clientConfigDescriptor =
                new BluetoothGattDescriptor(
                    CLIENT_CONFIG_DESCRIPTOR_UUID,
                    BluetoothGattDescriptor.PERMISSION_WRITE);
            notifyCharacteristic.addDescriptor(clientConfigDescriptor);
            service.addCharacteristic(notifyCharacteristic);
            // If addService returns false, the whole setup is undone and gattServer is cleared, so
            // a later call can retry.
            if (!openedGattServer.addService(service)) {
                stopAdvertising();
                postStatus("Could not register Carlink GATT service");
            }
        } catch (final RuntimeException error) {
            // Any RuntimeException, such as a SecurityException from a missing Bluetooth
            // permission, ends in the same teardown, and only the exception's class name reaches
            // the status text.
            stopAdvertising();
            postStatus("Bluetooth initialization failed: " + error.getClass().getSimpleName());
        }
    }

    public void postStatus(final String message) {
        Log.i("CarlinkReceiver", message);
        // Callable from any thread: the message is logged at once and delivered through
        // DispatchTask3 on the main looper.
        mainHandler.post(new DispatchTask3(5, this, message));
    }

    public void stopAdvertising() {
        // The fields are copied and cleared before the stop calls, so the state reads as torn down
        // even if a stop call throws.
        final BluetoothLeAdvertiser currentAdvertiser = advertiser;
        final BluetoothGattServer currentGattServer = gattServer;
        advertiser = null;
        gattServer = null;
        connectedDevice = null;
        // Errors from stopping or closing are swallowed, so one failing step never keeps the other
        // from running.
        if (currentAdvertiser != null) {
            try {
                currentAdvertiser.stopAdvertising(advertiseCallback);
            } catch (final Throwable ignored) {
                // Ignore errors while stopping advertising.
            }
        }
        if (currentGattServer != null) {
            try {
                currentGattServer.close();
            } catch (final Throwable ignored) {
                // Ignore errors while closing GATT server.
            }
        }
    }

}
