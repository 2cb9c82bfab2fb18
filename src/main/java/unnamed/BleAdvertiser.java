package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeAdvertiser;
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

    public BleAdvertiser(BluetoothAdapter adapter, UUID serviceUuid, byte[] payload, NetworkHelper sink) {
        this.serviceUuid = serviceUuid;
        // Copies the payload so later changes by the caller do not affect it.
        this.payload = Arrays.copyOf(payload, payload.length);
        this.lock = new Object();
        this.state = AdvertiseState.NEW;
        this.callback = new AdvertiseCallbackAdapter(0, this);
    }

    public void reportUnavailable(String reason) {
        // Only a call made while starting is logged. Repeated calls, or calls in other states,
        // just set STOPPED.
        boolean wasStarting;
        synchronized (this.lock) {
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
            // The advertiser is read under the lock and stopped outside it, so the platform call
            // never runs while the lock is held.
            currentAdvertiser = (BluetoothLeAdvertiser) this.advertiser;
        }
        if (currentAdvertiser != null) {
            try {
                currentAdvertiser.stopAdvertising((AdvertiseCallbackAdapter) this.callback);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public BleAdvertiser(ConnectionOwner owner) {
        this.serviceUuid = owner;
        this.callback = NoOpCallback.INSTANCE;
    }
}
