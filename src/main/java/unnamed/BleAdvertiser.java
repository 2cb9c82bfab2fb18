/*
 * Broadcasts a copied byte payload as BLE service data under one UUID, in a non-connectable
 * advertisement. A lock guards the state: startAdvertising acts only from NEW and moves it to
 * STARTING, and reportUnavailable moves it to STOPPED. The platform advertiser is saved under the
 * lock before starting, and stopAdvertising later stops it with the same callback instance.
 * Platform failures are caught and logged, not thrown.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public final class BleAdvertiser {
    public final Object serviceUuid;
    public Object lock;
    public Object state;
    public Object advertiser;
    public Object callback;
    public Object payload;
    public BluetoothAdapter adapter;

    public BleAdvertiser(BluetoothAdapter adapter, UUID serviceUuid, byte[] payload, NetworkHelper sink) {
        this.adapter = adapter;
        this.serviceUuid = serviceUuid;
        // Copies the payload so later changes to the caller's array do not alter what is
        // advertised.
        this.payload = Arrays.copyOf(payload, payload.length);
        this.lock = new Object();
        this.state = AdvertiseState.NEW;
        // Kept as one instance because the platform identifies an advertisement to stop by the
        // callback it was started with.
        this.callback = new AdvertiseCallbackAdapter(0, this);
    }

    public void reportUnavailable(String reason) {
        boolean wasStarting;
        synchronized (this.lock) {
            // Only a report that arrives while STARTING is logged; a repeated report leaves the
            // state STOPPED silently.
            wasStarting = (AdvertiseState) this.state == AdvertiseState.STARTING;
            this.state = AdvertiseState.STOPPED;
        }
        if (wasStarting) {
            Log.d("HicarPlayer", "HiCar BLE advertising unavailable: ".concat(reason));
        }
    }

    public void stopAdvertising() {
        BluetoothLeAdvertiser currentAdvertiser;
        synchronized (this.lock) {
            // Reads the advertiser under the lock but calls the platform outside it, and does
            // nothing if starting never reached that point.
            currentAdvertiser = (BluetoothLeAdvertiser) this.advertiser;
        }
        if (currentAdvertiser != null) {
            // Runtime errors from the platform, SecurityException included, are ignored, so
            // stopping cannot throw.
            try {
                currentAdvertiser.stopAdvertising((AdvertiseCallbackAdapter) this.callback);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Starts advertising the payload as service data, once, from NEW. An adapter without a BLE
     * advertiser, a missing permission or a platform error leaves the state STOPPED with a log.
     */
    public void startAdvertising() {
        synchronized (this.lock) {
            if ((AdvertiseState) this.state != AdvertiseState.NEW) {
                return;
            }
            this.state = AdvertiseState.STARTING;
        }
        BluetoothLeAdvertiser leAdvertiser;
        try {
            leAdvertiser = this.adapter.getBluetoothLeAdvertiser();
        } catch (SecurityException e) {
            reportUnavailable("没有蓝牙广播权限");
            return;
        }
        if (leAdvertiser == null) {
            reportUnavailable("车机不支持 BLE 广播");
            return;
        }
        synchronized (this.lock) {
            this.advertiser = leAdvertiser;
        }
        // A timeout of 0 means the platform advertises until stopped.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .setTimeout(0)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceData(new ParcelUuid((UUID) this.serviceUuid), (byte[]) this.payload)
                .build();
        // SecurityException is caught first to get its own message; any other runtime error is
        // logged with its description.
        try {
            leAdvertiser.startAdvertising(settings, data, (AdvertiseCallbackAdapter) this.callback);
        } catch (SecurityException e) {
            reportUnavailable("没有蓝牙广播权限");
        } catch (RuntimeException e) {
            reportUnavailable(ECFieldPoint.describe(e));
        }
    }

    /** Called once the state is STOPPED by the owner: stops the platform advertising. */
    public void performStop() {
        stopAdvertising();
    }

    /**
     * Stores the owner in the serviceUuid field and uses the shared NoOpCallback; lock, state,
     * payload, advertiser and adapter stay null.
     */
    public BleAdvertiser(ConnectionOwner owner) {
        this.serviceUuid = owner;
        this.callback = NoOpCallback.INSTANCE;
    }
}
