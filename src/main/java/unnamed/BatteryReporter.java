/*
 * A Runnable that does one of two jobs on a controller, chosen by task. With task 0 it reads the
 * controller's battery status and capacity, from the platform BatteryState on API 31 and later or
 * else from a battery service reached through BatteryProvider. It sends them to the host through
 * MoonBridge only when they differ from the last report, and it reposts itself on the session
 * handler every two minutes. Any other task re-sends the last nonzero capability and motion-flag
 * states once, without rescheduling.
 */
package unnamed;

import android.os.Build;
import android.os.RemoteException;

import com.limelight.nvstream.jni.MoonBridge;

public final class BatteryReporter implements Runnable {
    /**
     * Selects the job in run(): 0 polls the battery, and any other value replays sensor state.
     */
    public final int task;
    public final ControllerDevice owner;

    public BatteryReporter(ControllerDevice controllerDevice, int task) {
        this.task = task;
        this.owner = controllerDevice;
    }

    @Override
    public final void run() {
        switch (this.task) {
            case 0: {
                ControllerDevice controllerDevice = this.owner;
                HidSession hidSession = controllerDevice.inputManager;
                BatteryProvider batteryProvider = hidSession.batteryProvider;
                int status;
                float capacity;
                // On API 31 and later the platform state is used when a battery is present; its
                // status values 1 to 5 are the same codes the fallback below derives, so both
                // paths share the mapping further down.
                if (Build.VERSION.SDK_INT >= 31 && controllerDevice.inputDevice.getBatteryState().isPresent()) {
                    status = controllerDevice.inputDevice.getBatteryState().getStatus();
                    capacity = controllerDevice.inputDevice.getBatteryState().getCapacity();
                } else {
                    // Without a device id the service cannot be queried, so this poll sends
                    // nothing and is retried in two minutes.
                    if (batteryProvider.findDeviceId(controllerDevice.inputDevice) == null) {
                        hidSession.handler.postDelayed(this, 120000L);
                        return;
                    }
                    // Each query below looks the id up again and falls back to a neutral default
                    // (level -1, pair values 1) when the id is missing or the remote call fails.
                    int level = -1;
                    String deviceId = batteryProvider.findDeviceId(controllerDevice.inputDevice);
                    if (deviceId != null) {
                        try {
                            level = ((BatteryServiceProxy) batteryProvider.wrapper).queryParameter(deviceId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            level = -1;
                        }
                    }
                    // A level of 75 becomes 0.75; a negative level means unknown and becomes NaN,
                    // which is later sent as percentage -1.
                    capacity = level < 0 ? Float.NaN : level / 100.0f;
                    String deviceId2 = batteryProvider.findDeviceId(controllerDevice.inputDevice);
                    int pairResult = 1;
                    if (deviceId2 != null) {
                        try {
                            pairResult = ((BatteryServiceProxy) batteryProvider.wrapper).queryPairResult(deviceId2);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                            pairResult = 1;
                        }
                    }
                    String deviceId3 = batteryProvider.findDeviceId(controllerDevice.inputDevice);
                    int pairStatus = 1;
                    if (deviceId3 != null) {
                        try {
                            pairStatus = ((BatteryServiceProxy) batteryProvider.wrapper).queryPairStatus(deviceId3);
                        } catch (RemoteException e3) {
                            e3.printStackTrace();
                            pairStatus = 1;
                        }
                    }
                    // Derives the status code from the two pair values and the level. For example,
                    // pairResult 2 with level 100 gives 5, pairResult 3 with pairStatus 3 gives 2,
                    // and an unlisted pairResult with pairStatus 2 gives 3. With all defaults
                    // (level -1, both pair values 1) the result is 1.
                    if (pairResult == 2 || pairResult == 4) {
                        if (level == 100) {
                            status = 5;
                        } else if (pairStatus == 2) {
                            status = 4;
                        } else {
                            status = 2;
                        }
                    } else if (pairResult == 3) {
                        if (pairStatus == 3) {
                            status = 2;
                        } else {
                            status = 3;
                        }
                    } else if (level == 100) {
                        status = 5;
                    } else if (pairStatus == 2) {
                        status = 3;
                    } else if (pairStatus == 3) {
                        status = 2;
                    } else {
                        status = 1;
                    }
                }
                // Nothing changed since the last report
                if (status == controllerDevice.lightsRequestId) {
                    // Two NaN capacities count as equal here, because NaN never compares equal
                    // with ==; an unchanged status and capacity only reschedules the poll.
                    float previous = controllerDevice.batteryFraction;
                    if (!Float.isNaN(capacity) && !Float.isNaN(previous) ? capacity == previous
                            : Float.isNaN(capacity) == Float.isNaN(previous)) {
                        hidSession.handler.postDelayed(this, 120000L);
                        return;
                    }
                }
                // Translate the battery status into the state sent to the host
                byte batteryState;
                // A status outside 1 to 5 sends nothing and leaves the stored status and capacity
                // as they were.
                switch (status) {
                    case 1:
                        batteryState = 0;
                        break;
                    case 2:
                        batteryState = 3;
                        break;
                    case 3:
                        batteryState = 2;
                        break;
                    case 4:
                        batteryState = 4;
                        break;
                    case 5:
                        batteryState = 5;
                        break;
                    default:
                        hidSession.handler.postDelayed(this, 120000L);
                        return;
                }
                byte percentage;
                if (!Float.isNaN(capacity)) {
                    // Truncates to a whole percent, so 0.75 gives 75.
                    percentage = (byte) (capacity * 100.0f);
                } else {
                    percentage = -1;
                }
                MoonBridge.sendControllerBatteryEvent((byte) controllerDevice.controllerNumber, batteryState, percentage);
                // The stored values change only after a send, so the comparison above measures
                // against the last state this runnable reported.
                controllerDevice.lightsRequestId = status;
                controllerDevice.batteryFraction = capacity;
                hidSession.handler.postDelayed(this, 120000L);
                return;
            }
            default: {
                // Replays state type 1 with the stored capabilities unless a gyro listener is set,
                // and type 2 with the motion flags unless an accelerometer listener is set; zero
                // values are skipped, and this branch does not repost itself.
                ControllerDevice controllerDevice2 = this.owner;
                HidSession hidSession = controllerDevice2.inputManager;
                short capabilities = controllerDevice2.lastCapabilities;
                if (capabilities != 0 && controllerDevice2.gyroListener == null) {
                    hidSession.sendState(controllerDevice2.controllerNumber, (byte) 1, capabilities);
                }
                short motionFlags = controllerDevice2.lastMotionFlags;
                if (motionFlags != 0 && controllerDevice2.accelListener == null) {
                    hidSession.sendState(controllerDevice2.controllerNumber, (byte) 2, motionFlags);
                }
                return;
            }
        }
    }
}
