/*
 * One broadcast receiver class serves several unrelated listeners: the kind given to the
 * constructor picks a branch of onReceive and fixes the type target is cast to. The branches start
 * an AirPlayHidController session, handle USB attach, detach and permission results for glasses,
 * Bluetooth bond changes for a BLE HID device, adapter state changes that restart advertising,
 * Wi-Fi Direct group refresh, USB driver attach and permission, a permission waiter flag, and USB
 * touchscreen attach and detach. A target whose type doesn't fit the kind makes the cast throw
 * ClassCastException on the first broadcast.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;

import com.limelight.Game;
import com.limelight.binding.input.driver.UsbDriverService;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeviceEventReceiver extends BroadcastReceiver {
    // Selects how target is interpreted when a broadcast arrives.
    public final int kind;
    /**
     * Its runtime type must fit kind, for example a GlassesManager for kind 1 and a BleHidDevice
     * for kind 2.
     */
    public final Object target;

    public DeviceEventReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                // These getClass calls throw on a null context or intent before any state is
                // touched.
                context.getClass();
                intent.getClass();
                // The session is started with false first, and only then is the listener notified.
                AirPlayHidController controller = (AirPlayHidController) target;
                controller.startSession(false);
                controller.listener.invoke();
                return;
            }
            case 1: {
                context.getClass();
                intent.getClass();
                GlassesManager host = (GlassesManager) target;
                UsbManager usbManager = host.usbManager;
                AtomicBoolean closed = host.closed;
                // Once the manager is closed every broadcast is ignored; closed is checked again
                // right before each collectGlasses call.
                if (closed.get()) {
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // The hash comparison only narrows the action; each branch still confirms it with
                // equals and returns either way, so attach and detach both trigger a rescan
                // through collectGlasses.
                int hash = action.hashCode();
                if (hash == -2114103349) {
                    if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                        if (!closed.get()) {
                            host.collectGlasses();
                        }
                    }
                    return;
                }
                if (hash == -1608292967) {
                    if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                        if (!closed.get()) {
                            host.collectGlasses();
                        }
                    }
                    return;
                }
                // Any action other than the permission action is dropped here.
                if (!action.equals("com.example.arglass.USB_PERMISSION")) {
                    return;
                }
                // A permission result counts only while a request is pending in attachedDevice; a
                // result for a different device id is ignored and the pending request is kept.
                UsbDevice attached = host.attachedDevice;
                if (attached == null) {
                    return;
                }
                // API 33 and later use the typed getParcelableExtra; if the extra is missing, the
                // pending device is used instead.
                UsbDevice fromExtra = (UsbDevice) (Build.VERSION.SDK_INT >= 33 ? intent.getParcelableExtra("device", UsbDevice.class)
                        : intent.getParcelableExtra("device"));
                if (fromExtra == null && (fromExtra = host.attachedDevice) == null) {
                    return;
                }
                if (fromExtra.getDeviceId() != attached.getDeviceId()) {
                    return;
                }
                // The pending request is cleared before permission is checked, so a later
                // duplicate result for the same device returns at the attachedDevice check.
                host.attachedDevice = null;
                boolean hasPerm = usbManager.hasPermission(fromExtra);
                DebugNotifier.logPermission(fromExtra, false, hasPerm);
                ConnectedGlasses silkSession = host.session;
                // With permission granted and a session present, every device from
                // getSupportedFormats must also be permitted; the first one lacking it gets its
                // own request and this broadcast ends, leaving the session in place for the next
                // result.
                if (hasPerm && silkSession != null) {
                    Iterator iter = silkSession.getSupportedFormats().iterator();
                    UsbDevice missing = null;
                    while (iter.hasNext()) {
                        UsbDevice w = (UsbDevice) iter.next();
                        if (!usbManager.hasPermission(w)) {
                            missing = w;
                            break;
                        }
                    }
                    if (missing != null) {
                        host.requestUsbPermission(missing);
                        return;
                    }
                }
                // From here the session is consumed: it is cleared on the manager and handed to
                // the connect task, or built from the drivers when none existed.
                host.session = null;
                if (silkSession == null) {
                    ConnectedGlasses driver = null;
                    // Without a session, the first registered driver that returns DeviceInfo for
                    // the device builds a ConnectedGlasses; if none recognises it, nothing is
                    // posted.
                    Iterator ii = DeviceRegistry.drivers.iterator();
                    while (ii.hasNext()) {
                        UsbDeviceConnector c = (UsbDeviceConnector) ii.next();
                        DeviceInfo info = c.getDeviceInfo(fromExtra);
                        if (info != null) {
                            driver = new ConnectedGlasses(fromExtra, info, BluetoothSupport.listOf(fromExtra));
                            break;
                        }
                    }
                    if (driver == null) {
                        return;
                    }
                    silkSession = driver;
                }
                // The task is posted through host.post together with hasPerm, so a denied
                // permission also reaches it.
                host.post(new GlassesConnectTask(host, silkSession, hasPerm));
                return;
            }
            case 2: {
                context.getClass();
                intent.getClass();
                if (StringUtils.areEqual(intent.getAction(), "android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    // API 33 and later read the device through IntentExtras; older versions use
                    // the untyped extra.
                    BluetoothDevice device = Build.VERSION.SDK_INT >= 33 ?
                        (BluetoothDevice) IntentExtras.getBluetoothDevice(intent) :
                        (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (device == null) {
                        return;
                    }
                    // Integer.MIN_VALUE marks a missing extra and falls into the else branch.
                    int extraState = intent.getIntExtra(
                        "android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                    // State 10 (BOND_NONE) removes this address's stored key for each of the first
                    // three report ids, resets if this was the connected device, then notifies
                    // inputSource.
                    if (extraState == 10) {
                        SharedPreferences.Editor editor =
                            ((BleHidDevice) target).cccdPrefs.edit();
                        int[] reportIds = BleHidDevice.reportIds;
                        // Only three ids are read from reportIds, so the array must hold at least
                        // three entries.
                        for (int i = 0; i < 3; i++) {
                            int report = reportIds[i];
                            BleHidDevice ours = (BleHidDevice) target;
                            String addr = device.getAddress();
                            addr.getClass();
                            editor.remove(ours.prefKey(report, addr));
                        }
                        editor.apply();
                        BleHidDevice ours = (BleHidDevice) target;
                        if (StringUtils.areEqual(ours.connectedDevice, device)) {
                            ((BleHidDevice) target).reset();
                        }
                        ((BleHidDevice) target).inputSource.invoke();
                    } else {
                        // Other states go on only when the device itself reports bonded (12) and
                        // its address already has an entry in sessions.
                        if (device.getBondState() != 12) {
                            return;
                        }
                        BleHidDevice ours = (BleHidDevice) target;
                        String addr = device.getAddress();
                        if (!ours.sessions.containsKey(addr)) {
                            return;
                        }
                        // If restoring fails and no device is connected, the disconnect task is
                        // rescheduled 5000 ms out; removeCallbacks first keeps just one pending
                        // copy.
                        boolean restored =
                            BleHidDevice.restoreBondedDevice((BleHidDevice) target, device);
                        if (!restored) {
                            BleHidDevice dev = (BleHidDevice) target;
                            if (dev.connectedDevice == null) {
                                BleHidDevice ownerPost = (BleHidDevice) target;
                                Handler h = ownerPost.handler;
                                BleHidTask retry = ownerPost.disconnectTask;
                                h.removeCallbacks(retry);
                                h.postDelayed(retry, 5000L);
                            }
                        }
                        BleHidDevice resend = (BleHidDevice) target;
                        // A BleHidTask with code 3 is posted on every path that reaches here,
                        // restored or not.
                        resend.handler.post(new BleHidTask(resend, 3));
                    }
                }
                return;
            }
            case 3: {
                context.getClass();
                intent.getClass();
                // Any adapter state change restarts advertising; the new state itself is not read.
                if (StringUtils.areEqual(intent.getAction(),
                        "android.bluetooth.adapter.action.STATE_CHANGED")) {
                    ((CarlinkBleService) target).startAdvertising();
                }
                return;
            }
            // Any broadcast asks the controller for group info; the intent is not inspected.
            case 4: {
                ((WifiDirectController2) target).requestGroupInfo();
                return;
            }
            case 5: {
                UsbDriverService uds = (UsbDriverService) target;
                String usbAction = intent.getAction();
                // Attached devices go to a UiRunnable with code 13 after one second, on a Handler
                // bound to the current thread's looper.
                if (usbAction.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                    UsbDevice d = (UsbDevice) intent.getParcelableExtra("device");
                    new Handler().postDelayed(new UiRunnable(13, this, d), 1000);
                }
                else if (usbAction.equals("com.limelight.USB_PERMISSION")) {
                    UsbDevice d = (UsbDevice) intent.getParcelableExtra("device");

                    // A registered listener is treated as a Game: its prompt counter drops by one
                    // and it is told the prompt finished, whether or not permission was granted.
                    UsbStateListener listener = uds.stateListener;
                    if (listener != null) {
                        Game frag = (Game) listener;
                        frag.permissionPromptCount--;
                        frag.onPermissionPromptDone();
                    }

                    // Only a granted permission attaches the device to the driver service.
                    if (intent.getBooleanExtra("permission", false))
                        uds.attachDevice(d);
                }
                return;
            }
            case 6: {
                context.getClass();
                intent.getClass();
                // The waiter records the permission extra only for its own action, and a missing
                // extra counts as false.
                if (StringUtils.areEqual(intent.getAction(), ((UsbPermissionWaiter)target).permissionAction))
                    ((UsbPermissionWaiter)target).granted = intent.getBooleanExtra("permission",
                        false);
                return;
            }
            default: {
                UsbTouchFallback ftc = (UsbTouchFallback)target;
                context.getClass();
                intent.getClass();
                // Broadcasts without a device extra are ignored for all three actions.
                UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                if (device == null) {
                    return;
                }
                String action = intent.getAction();
                if (StringUtils.areEqual(action, ftc.permissionAction)) {
                    UsbCandidate cand = ftc.pendingDevice;
                    UsbCandidate matched = null;
                    // Pending and received devices are matched by device name; on a match the
                    // pending entry is cleared even if permission is missing, and the touchscreen
                    // opens only when permission is held.
                    if (cand != null && StringUtils.areEqual(cand.device.getDeviceName(), device.getDeviceName())) {
                        matched = cand;
                    }
                    if (matched != null) {
                        ftc.pendingDevice = null;
                        UsbManager mgr = ftc.usbManager;
                        if (mgr != null && mgr.hasPermission(device)) {
                            ftc.openTouchscreen(matched);
                        }
                    }
                } else {
                    if (StringUtils.areEqual(action, "android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                        // Attach schedules a WorkerTask with code 16 on the main handler 300 ms
                        // later.
                        ftc.mainHandler.postDelayed(new WorkerTask(16, ftc), 300);
                    } else {
                        if (StringUtils.areEqual(action, "android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                            // Detach stops the active session and drops the pending entry only
                            // where their device names match, then removes the name from
                            // knownDeviceNames and rescans.
                            TouchSession active = ftc.activeSession;
                            String activeName = active != null
                                ? active.candidate.device.getDeviceName()
                                : null;
                            if (StringUtils.areEqual(activeName, device.getDeviceName())) {
                                ftc.stopSession();
                            }
                            UsbCandidate cand = ftc.pendingDevice;
                            String pendingName = cand != null ? cand.device.getDeviceName() : null;
                            if (StringUtils.areEqual(pendingName, device.getDeviceName())) {
                                ftc.pendingDevice = null;
                            }
                            ftc.knownDeviceNames.remove(device.getDeviceName());
                            ftc.scanForTouchscreen();
                        }
                    }
                }
                return;
            }
        }
    }
}
