/*
 * Keeps one BLE HID device session and the pointer and motion state that feeds it, and sends input
 * reports to the connected host. The constructor reads the saved target address and the profile,
 * then registers a receiver for Bluetooth adapter state changes. close undoes these steps in
 * order. Each new session gets the current sessionId in its step and error callbacks, and each
 * release bumps the id. lastReport caches the last report accepted, so an identical report is not
 * sent a second time.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nortevo.arctrl.receiver.ReceiverApplication;

import java.util.Arrays;

public final class AirPlayHidController implements AutoCloseable {
    public final DispatchTask6 listener;
    public BluetoothMode profile;
    public final DeviceEventReceiver eventReceiver;
    /**
     * Incremented whenever a session is created or released; the value at creation is handed to
     * that session's callbacks.
     */
    public int sessionId;
    public final ReceiverApplication app;
    public final Handler handler;
    public float lastPitch;
    /**
     * Starts as, and is reset to, the shared default report; sendReport compares new reports with
     * it before sending.
     */
    public byte[] lastReport;
    public int[] reportValues;
    public final WorkerTask timeoutTask;
    public BleHidDevice session;
    public final PointerInput pointerInput;
    public final MotionFilter motionFilter;
    public float lastYaw;
    public boolean connected;
    public int reportIndex;
    public volatile boolean active;
    public volatile String targetAddress;
    public int stepCounter;

    public AirPlayHidController(ReceiverApplication app, DispatchTask6 listener) {
        this.app = app;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        this.timeoutTask = new WorkerTask(0, this);
        this.targetAddress = app.getSharedPreferences("receiver_hid", 0).getString("airplay-ble-target", null);
        this.profile = BluetoothSupport.loadProfile(app);
        this.reportValues = new int[8];
        this.lastReport = InputProfileTables.defaultReport;
        this.lastYaw = Float.NaN;
        this.lastPitch = Float.NaN;
        this.pointerInput = new PointerInput(InputType.POINTER, new ByteStreamHandler(this));
        this.motionFilter = new MotionFilter(app, new ByteStreamHandler(this), new IndexedFunction(0, this));
        this.eventReceiver = new DeviceEventReceiver(0, this);
        CloseUtils.registerReceiver(app, this.eventReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        // resetState runs while the session still exists, because it can only push the empty
        // report through a live session; after releaseSession that report would have nowhere to
        // go.
        resetState();
        this.active = false;
        this.handler.removeCallbacks(this.timeoutTask);
        releaseSession();
        this.app.unregisterReceiver(this.eventReceiver);
    }

    public final void releaseSession() {
        // Bumped even when no session exists, so any id captured by earlier callbacks no longer
        // equals sessionId.
        this.sessionId++;
        BleHidDevice bleHidDevice = this.session;
        if (bleHidDevice != null) {
            bleHidDevice.close();
        }
        this.session = null;
        this.connected = false;
    }

    /**
     * True only when a session exists, is enabled, has a connected device and that device is
     * bonded; sendReport repeats the same test inline.
     */
    public final boolean isConnected() {
        BleHidDevice bleHidDevice = this.session;
        if (bleHidDevice != null && bleHidDevice.enabled) {
            BluetoothDevice bluetoothDevice = bleHidDevice.connectedDevice;
            if (bluetoothDevice != null && bleHidDevice.isBonded(bluetoothDevice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs the BLE feature, no missing permissions, a non-null adapter and adapter state 12; if
     * any of these fails, the current session is released. An existing session is kept as is and
     * resetProfile is ignored.
     */
    public final void startSession(boolean resetProfile) {
        Context context = this.app;
        if (context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothSupport.getMissingPermissions(context).length == 0) {
            BluetoothAdapter adapter = BluetoothSupport.getAdapter(context);
            if (adapter != null && adapter.getState() == 12) {
                if (this.session != null) {
                    return;
                }
                int i = this.sessionId + 1;
                this.sessionId = i;
                // The reset flag is passed as true only when a target address was saved; without
                // one, resetProfile has no effect.
                this.session = new BleHidDevice(this.app, this.profile.deviceType, resetProfile && this.targetAddress != null, new DispatchFunction(1, this), new SessionStepCallback(this, i, 0), new SessionStepCallback(this, i, 1), new SessionErrorCallback(this, i, 0));
                Log.i("AirPlayHidController", "AirPlay BLE profile=" + this.profile);
                // The listener is invoked only after a new session has been created, not on the
                // early returns.
                this.listener.invoke();
                return;
            }
        }
        releaseSession();
    }

    public final void resetState() {
        byte[] current = this.lastReport;
        byte[] emptyReport = InputProfileTables.defaultReport;
        // The empty report is sent once, and only when the last report differs from it and a
        // session exists; the result is not checked before the local state is cleared.
        if (!Arrays.equals(current, emptyReport)) {
            BleHidDevice bleHidDevice = this.session;
            if (bleHidDevice != null) {
                int[] reportIds = BleHidDevice.reportIds;
                bleHidDevice.sendReport(1, emptyReport, false);
            }
        }
        PointerInput mouseInput = this.pointerInput;
        mouseInput.reset();
        MotionFilter motionFilter = this.motionFilter;
        motionFilter.tracking = false;
        motionFilter.tapCandidate = false;
        motionFilter.remainderX = 0.0f;
        motionFilter.remainderY = 0.0f;
        this.lastYaw = Float.NaN;
        this.lastPitch = Float.NaN;
        this.reportIndex = 0;
        this.stepCounter = 0;
        this.reportValues = new int[8];
        this.lastReport = InputProfileTables.defaultReport;
    }

    /**
     * Returns false with no state change when there is no bonded connected device. A report equal
     * to lastReport counts as success without being sent. A failed send clears stepCounter,
     * reportValues and lastReport, so the next call starts from the default state.
     */
    public final boolean sendReport(boolean isNotification) {
        BleHidDevice bleHidDevice = this.session;
        if (bleHidDevice == null || !bleHidDevice.enabled) {
            bleHidDevice = null;
        } else {
            BluetoothDevice bluetoothDevice = bleHidDevice.connectedDevice;
            if (bluetoothDevice == null || !bleHidDevice.isBonded(bluetoothDevice)) {
                bleHidDevice = null;
            }
        }
        if (bleHidDevice == null) {
            return false;
        }
        byte[] sentinel = InputProfileTables.sentinelBytes;
        byte[] report = InputProfileTables.buildReport(this.stepCounter, this.reportValues);
        if (Arrays.equals(report, this.lastReport) || bleHidDevice.sendReport(1, report, isNotification)) {
            this.lastReport = report;
            return true;
        }
        this.stepCounter = 0;
        this.reportValues = new int[8];
        this.lastReport = InputProfileTables.defaultReport;
        return false;
    }
}
