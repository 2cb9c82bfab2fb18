/*
 * Runs one of three actions against a CarlinkBleService, chosen by the kind given at construction.
 * Kind 0 closes and clears the service's advertise session and connected device. Kind 1 shows the
 * pairing-code text on the player activity's waiting views, but only while the service is still
 * open and has a GATT server. Any other kind loads or creates a stored six-byte identity, builds
 * service data around it and starts connectable BLE advertising. Being a Runnable, each instance
 * is posted and executed later, so kinds 1 and above check the closed flag when they run, not when
 * they are posted.
 */
package unnamed;

import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.util.AtomicFile;
import android.util.Log;

import com.qiyi.video.cn.R;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

public final class BleAdvertiseTask
implements Runnable {
    /**
     * Selects the branch in run: 0 tears down, 1 updates the pairing text, and every other value
     * advertises.
     */
    public final int kind;
    public final CarlinkBleService owner;

    public BleAdvertiseTask(CarlinkBleService carLinkSession, int n) {
        this.kind = n;
        this.owner = carLinkSession;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CarlinkBleService carLinkSession = this.owner;
                WifiDirectController receiverSession = carLinkSession.advertiseSession;
                if (receiverSession != null) {
                    receiverSession.close();
                }
                // Both references are cleared even when advertiseSession was already null, so they
                // are always reset together.
                carLinkSession.advertiseSession = null;
                carLinkSession.connectedDevice = null;
                return;
            }
            case 1: {
                CarlinkBleService carLinkSession = this.owner;
                if (!carLinkSession.closed && carLinkSession.gattServer != null) {
                    Log.i("CarlinkReceiver", "CarLink discovery ready");
                    OutputTarget target = carLinkSession.eventSink;
                    // The text is written only when this target's outputId still equals the
                    // activity's current sessionGeneration; a target left over from an earlier
                    // generation changes nothing.
                    if (target.outputId == target.activity.sessionGeneration) {
                        ReceiverPlayerActivity activity = target.activity;
                        // The waiting text is updated only while the activity is not resumed.
                        if (!activity.resumed) {
                            String string = activity.getString(R.string.tv_carlink_pin, activity.carlink.pairingCode);
                            target.activity.screenView.waitingView.setText(string);
                            // The optional second screen gets the same string; when it is null
                            // only the main view is updated.
                            ReceiverScreenView waitingOverlay = target.activity.presentationScreen;
                            if (waitingOverlay != null) {
                                waitingOverlay.waitingView.setText(string);
                            }
                        }
                    }
                }
                return;
            }
            default: {
                CarlinkBleService carLinkSession = this.owner;
                if (carLinkSession.closed) return;
                byte[] byArray = null;
                try {
                    CryptoContext identityStore = carLinkSession.bleStateHelper;
                    SecureRandom random = carLinkSession.random;
                    // Load the stored 6-byte receiver identity, or create and persist a new one
                    synchronized (CryptoContext.class) {
                        // Holding the class lock across read and create means two tasks cannot
                        // each generate and write a different identity.
                        AtomicFile identityFile = (AtomicFile) identityStore.primary;
                        try {
                            byArray = identityFile.readFully();
                        } catch (FileNotFoundException e) {
                            // no identity stored yet
                        }
                        // A missing file leaves byArray null, and a file of any length other than
                        // 6 is treated the same way; either case gets 6 fresh random bytes,
                        // written through startWrite and finishWrite.
                        if (byArray == null || byArray.length != 6) {
                            byArray = new byte[6];
                            random.nextBytes(byArray);
                            FileOutputStream stream = identityFile.startWrite();
                            try {
                                stream.write(byArray);
                                identityFile.finishWrite(stream);
                            } catch (IOException e) {
                                // failWrite discards the partial write before rethrowing; the
                                // outer catch then logs, posts a status and returns without
                                // advertising.
                                identityFile.failWrite(stream);
                                throw e;
                            }
                        }
                    }
                }
                catch (IOException e) {
                    Log.w("CarlinkReceiver", "Could not load the CarLink receiver identity", e);
                    carLinkSession.postStatus("CarLink receiver identity unavailable");
                    return;
                }
                // Service data is 16 bytes: three header bytes {1, 5, a random byte 0–255 chosen
                // anew on each run}, the 6 identity bytes, then 7 fixed trailing bytes.
                byte[] serviceData = ByteArrays.concat(
                        ByteArrays.concat(new byte[]{1, 5, (byte)carLinkSession.random.nextInt(256)}, byArray),
                        new byte[]{0, 1, 0, 1, 0, 0, -82});
                AdvertiseData advertiseData = new AdvertiseData.Builder().addServiceUuid(CarlinkBleService.ADVERTISE_SERVICE_UUID).addServiceData(CarlinkBleService.SERVICE_UUID_ONE, serviceData).build();
                // Arrays.copyOf pads or truncates the ASCII name to exactly 16 bytes; the
                // 14-character name gets two trailing zero bytes.
                AdvertiseData scanResponse = new AdvertiseData.Builder().addServiceData(CarlinkBleService.SERVICE_UUID_TWO, Arrays.copyOf(StringPrefixes.asciiBytes("BiggerDroid TV"), 16)).build();
                // Mode 2 is ADVERTISE_MODE_LOW_LATENCY, and connectable is set so centrals can
                // open a GATT connection.
                AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder().setAdvertiseMode(2).setConnectable(true).build();
                BluetoothLeAdvertiser bluetoothLeAdvertiser = carLinkSession.advertiser;
                // With no advertiser nothing is started and nothing is reported.
                if (bluetoothLeAdvertiser != null) {
                    bluetoothLeAdvertiser.startAdvertising(advertiseSettings, advertiseData, scanResponse, carLinkSession.advertiseCallback);
                }
                return;
            }
        }
    }
}
