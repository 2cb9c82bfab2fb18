// Robolectric stand-in for the Bluetooth stack under legacy BLE advertising: records each request and reports it started, as the stack does.
package shadows;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

@Implements(BluetoothLeAdvertiser.class)
public class ShadowLegacyAdvertiser extends ShadowBluetoothLeAdvertiser {
    /** Advertising data and scan response of each start, in order. */
    public final List<AdvertiseData[]> started = Collections.synchronizedList(new ArrayList<>());
    public final List<AdvertiseCallback> stopped = Collections.synchronizedList(new ArrayList<>());
    private final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseData scanResponse,
            AdvertiseCallback callback) {
        started.add(new AdvertiseData[]{data, scanResponse});
        main.post(() -> callback.onStartSuccess(settings));
    }

    @Implementation
    protected void stopAdvertising(AdvertiseCallback callback) {
        stopped.add(callback);
    }
}
