/*
 * Runs one of several actions on a ReceiverEntryActivity, picked by an integer code fixed at
 * construction, so one Runnable type can be posted to a handler or to the UI thread for every
 * action. Code 0 posts the task again as code 6 through runOnUiThread. Code 4 shows the Bluetooth
 * mode picker, and code 5 starts Bluetooth pairing for the activity's current protocol. Any code
 * outside 0 to 7 falls to the default branch, which asks for discoverability. Each branch returns
 * as soon as its work is done, and the task keeps no state besides the activity and the code.
 */
package unnamed;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.qiyi.video.cn.R;
import com.nortevo.arctrl.receiver.ReceiverEntryActivity;

public final class ActivityActionTask implements Runnable {
    /**
     * Selects the branch in run; it never changes after construction.
     */
    public final int action;
    public final ReceiverEntryActivity activity;

    public ActivityActionTask(ReceiverEntryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        ReceiverEntryActivity activity = this.activity;
        switch (action) {
            case 0:
                // Posts the code 6 refresh to the UI thread, whichever thread is running this
                // task.
                activity.runOnUiThread(new ActivityActionTask(activity, 6));
                return;
            case 1:
                activity.startStreaming();
                return;
            case 2:
                activity.showBluetoothAddressDialog(false);
                return;
            case 3:
                activity.requestMoonlightPermissions();
                return;
            case 4:
                // Labels are built in enum order, so a list index is the same as a BluetoothMode
                // ordinal and matches the checked item passed below.
                BluetoothMode[] values = BluetoothMode.values();
                CharSequence[] labels = new CharSequence[values.length];
                for (int index = 0; index < values.length; index++) {
                    labels[index] = activity.getText(values[index].labelRes);
                }
                AlertDialog.Builder title = new AlertDialog.Builder(activity).setTitle(R.string.tv_bluetooth_mode_title);
                OutputController outputController = activity.outputController;
                AirPlayHidController hidController = outputController.airPlayHid;
                // Uses the live controller's profile. If there is no HID controller, or its
                // profile is null, the stored profile is loaded instead.
                BluetoothMode hidDeviceType = hidController != null ? hidController.profile : null;
                if (hidDeviceType == null) {
                    hidDeviceType = BluetoothSupport.loadProfile(outputController.context);
                }
                // The listener gets the same values array, so the index that is tapped maps back
                // to the mode shown at that position.
                title.setSingleChoiceItems(labels, hidDeviceType.ordinal(), new DialogChoiceListener(activity, values, 1)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 5:
                ReceiverProtocol airplay = ReceiverProtocol.AIRPLAY;
                // The checks run in order: an adapter that is off only shows a toast, and missing
                // permissions send the user to the permission request. Pairing starts only when
                // both checks pass.
                if (!BluetoothSupport.isBluetoothEnabled(activity)) {
                    Toast.makeText(activity, R.string.tv_bluetooth_off_hint, 0).show();
                    return;
                } else if (BluetoothSupport.getMissingPermissions(activity).length != 0) {
                    activity.requestMoonlightPermissions();
                    return;
                } else {
                    OutputController controller = activity.outputController;
                    ReceiverProtocol protocol = activity.protocol;
                    // Only AirPlay and Moonlight activate a controller here. Any other protocol
                    // skips straight to the discoverability request below.
                    if (protocol == airplay || protocol == ReceiverProtocol.MOONLIGHT) {
                        controller.activate(protocol);
                        try {
                            if (protocol == airplay) {
                                AirPlayHidController airPlayController = controller.airPlayHid;
                                if (airPlayController != null) {
                                    airPlayController.active = true;
                                    // Removing the callback before posting leaves only one pending
                                    // timeout, which is restarted at 120 seconds on each pairing
                                    // attempt.
                                    airPlayController.handler.removeCallbacks(airPlayController.timeoutTask);
                                    airPlayController.handler.postDelayed(airPlayController.timeoutTask, 120000L);
                                    airPlayController.startSession(false);
                                    BleHidDevice session = airPlayController.session;
                                    if (session != null) {
                                        // Runs BleHidTask code 1 on the session's own handler, not
                                        // on the calling thread.
                                        session.handler.post(new BleHidTask(session, 1));
                                    }
                                }
                            } else {
                                MoonlightHidController pairer = controller.moonlightHid;
                                if (pairer != null) {
                                    pairer.start();
                                }
                            }
                        } catch (RuntimeException e) {
                            Log.w("ReceiverBluetoothInput", "Cannot start " + protocol.label + " Bluetooth pairing", e);
                        }
                        controller.updateState();
                    }
                    // Reads activity.protocol again, which decides between the AirPlay settings
                    // path and the discoverability path.
                    if (activity.protocol == airplay) {
                        String adapterName = null;
                        if (BluetoothSupport.hasConnectPermission(activity)) {
                            BluetoothAdapter adapter = BluetoothSupport.getAdapter(activity);
                            if (adapter != null) {
                                adapterName = adapter.getName();
                            }
                        }
                        // Falls back to the fixed name when the connect permission is missing,
                        // when there is no adapter, or when getName returns null.
                        Toast.makeText(activity, activity.getString(R.string.tv_bluetooth_airplay_pair_hint, adapterName == null ? "BiggerDroid TV" : adapterName), 1).show();
                        activity.updateBluetoothUi();
                        try {
                            // If no activity handles the settings intent, the exception is
                            // swallowed; the hint toast and UI update have already happened.
                            activity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                            return;
                        } catch (ActivityNotFoundException ignored) {
                            return;
                        }
                    }
                    // Non-AirPlay protocols ask for discoverability with 35; the default branch
                    // uses 37.
                    activity.requestBluetoothDiscoverable(35);
                    activity.updateBluetoothUi();
                    return;
                }
            case 6:
                activity.updateBluetoothUi();
                return;
            case 7:
                // The flag is cleared before updateScreenUi so the refreshed screen shows that
                // depth preparation has ended.
                activity.isPreparingDepth = false;
                activity.updateScreenUi();
                return;
            default:
                activity.requestBluetoothDiscoverable(37);
                return;
        }
    }
}
