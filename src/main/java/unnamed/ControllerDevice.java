/*
 * Holds the state for one Android input device and reports it as a new controller through
 * MoonBridge. sendArrival derives a controller type from the vendor id, a button mask from the
 * keys the device reports through HidSession.keyMasks, and a capability mask from rumble, trigger,
 * sensor and touch support. It then sends the arrival event and posts arrivalTask on the
 * HidSession handler. stopFeedback stops vibration, sensor listeners and the lights session, and
 * removes both pending BatteryReporter tasks. sendArrival only reads the feature fields, so they
 * must be set before it runs.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.lights.LightsManager;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.InputDevice;
import android.widget.Toast;

import com.limelight.nvstream.jni.MoonBridge;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public final class ControllerDevice extends ControllerBase {
    
    /**
     * Session that supplies the context, handler, device list and id allocation used below; it is
     * also passed to the base class.
     */
    public final HidSession inputManager;
    public InputDevice inputDevice;
    public boolean hasRumbleSupport;
    public short lastButtonState;
    public short lastLeftTrigger;
    public short lastRightTrigger;
    public boolean hasRumbleMotors;
    public VibratorManager vibratorManager;
    public Vibrator vibrator;
    public boolean vibratorAvailable;
    public boolean stickPresent;
    /**
     * Axis indices, where -1 means the device has no such axis; sendArrival sets capability 0x1
     * only when a trigger axis is not -1.
     */
    public int leftTriggerAxis;
    public int rightTriggerAxis;
    public int axisLeftX;
    public int axisLeftY;
    public int axisRightX;
    public int axisRightY;
    public int hatXAxis;
    public int hatYAxis;
    public MotionListener accelListener;
    public MotionListener gyroListener;
    public int lastSensorTime;
    public long lastRumbleTime;
    public SensorManager sensorManager;
    public long lastSensorTime2;
    public float batteryFraction;
    public boolean batteryReported;
    public short lastCapabilities;
    public int lightsRequestId;
    public LightsManager.LightsSession lightsSession;
    public String deviceName;
    public InputDevice.MotionRange leftStickRange;
    public InputDevice.MotionRange rightStickRange;
    public InputDevice.MotionRange triggerRange;
    public boolean motionSensorsReady;
    public long lastTouchTime;
    public boolean hasSensorAccel;
    public boolean hasSensorGyro;
    public boolean touchpadPresent;
    public boolean rumbleEnabled;
    public short controllerFlags;
    public boolean leftTriggerPressed;
    public boolean rightTriggerPressed;
    public boolean dpadLeftPressed;
    public boolean dpadRightPressed;
    public boolean buttonPressedA;
    public boolean leftStickPressed;
    public boolean rightStickPressed;
    public boolean dpadUpPressed;
    public boolean dpadDownPressed;
    public boolean hasExtraButtonMask;
    public boolean hasLightsFeature;
    public boolean hasExtraInputMask;
    public short lastMotionFlags;
    /**
     * Set once sendArrival has shown the type-change toast.
     */
    public boolean toastShown;
    
    /**
     * Two BatteryReporter runnables built in the constructor with arguments 0 and 1; sendArrival
     * posts arrivalTask, and stopFeedback removes both from the handler.
     */
    public final BatteryReporter arrivalTask;
    public final BatteryReporter removalTask;

    /**
     * Every axis index starts at -1 (absent) until the device's axes are filled in.
     */
    public ControllerDevice(final HidSession inputManager) {
        super(inputManager);
        this.leftTriggerAxis = -1;
        this.rightTriggerAxis = -1;
        this.axisLeftX = -1;
        this.axisLeftY = -1;
        this.axisRightX = -1;
        this.axisRightY = -1;
        this.hatXAxis = -1;
        this.hatYAxis = -1;
        this.arrivalTask = new BatteryReporter(this, 0);
        this.removalTask = new BatteryReporter(this, 1);
        this.inputManager = inputManager;
    }

    @Override
    public final void sendArrival() {
        byte controllerType = 0;
        int buttonFlags = 0;
        short capabilities = 0;
        boolean hasBackPaddleButtons = false;
        
        // Three vendor ids map directly to types 1, 2 and 3; any other vendor falls back to
        // MoonBridge's guess from vendor and product id.
        switch (this.inputDevice.getVendorId()) {
            case 1118: {
                controllerType = 1;
                break;
            }
            case 1356: {
                controllerType = 2;
                break;
            }
            case 1406: {
                controllerType = 3;
                break;
            }
            default: {
                controllerType = MoonBridge.guessControllerType(this.inputDevice.getVendorId(), this.inputDevice.getProductId());
                break;
            }
        }
        
        // hasKeys is asked one key at a time, and each key code the device has adds its mask, so
        // buttonFlags ends up as the union of all matching masks.
        for (final Map.Entry<Integer, Integer> entry : HidSession.keyMasks.entrySet()) {
            if (this.inputDevice.hasKeys(new int[]{entry.getKey()})[0]) {
                buttonFlags |= entry.getValue();
            }
        }
        
        if (this.hasExtraButtonMask) {
            buttonFlags |= 983040;
        }
        if (this.hasExtraInputMask) {
            buttonFlags |= 2097152;
        }
        // A motion range on axis 15 adds mask 12, and one on axis 16 adds mask 3.
        if (HidSession.getMotionRange(this.inputDevice, 15) != null) {
            buttonFlags |= 12;
        }
        if (HidSession.getMotionRange(this.inputDevice, 16) != null) {
            buttonFlags |= 3;
        }
        // The rumble, layout and 0x80 capability bits are only considered on SDK 31 and later;
        // below that they stay clear here.
        if (Build.VERSION.SDK_INT >= 31) {
            // Rumble motors set both 0x4 and 0x2, while a plain vibrator or vibrator manager sets
            // only 0x2.
            if (this.hasRumbleMotors) {
                capabilities |= 0x6;
            }
            else if (this.vibratorManager != null || this.vibrator != null) {
                capabilities |= 0x2;
            }
            if (this.hasButtonLayout) {
                capabilities |= 0x40;
            }
            // controllerType is still the vendor-derived value here, because the change to type 2
            // happens further down.
            if (this.hasRumbleSupport && (Build.VERSION.SDK_INT >= 34 || controllerType == 2)) {
                capabilities |= 0x80;
            }
        }
        if (this.leftTriggerAxis != -1 || this.rightTriggerAxis != -1) {
            capabilities |= 0x1;
        }
        // Capabilities 0x10 and 0x20 come from default sensors of types 1 and 4, and both need a
        // sensor manager.
        if (this.sensorManager != null && this.sensorManager.getDefaultSensor(1) != null) {
            capabilities |= 0x10;
        }
        if (this.sensorManager != null && this.sensorManager.getDefaultSensor(4) != null) {
            capabilities |= 0x20;
        }
        // A non-type-2 device with a sensor manager is sent as type 2, and a long toast is shown.
        // Later checks against type 2 then see 2.
        if (controllerType != 2 && this.sensorManager != null) {
            Toast.makeText((Context)this.inputManager.context, this.inputManager.context.getResources().getText(com.qiyi.video.cn.R.string.toast_controller_type_changed), 1).show();
            this.toastShown = true;
            controllerType = 2;
        }
        
        // A vibrator sets 0x2 on any SDK, so an older device with only a vibrator still reports
        // it.
        if (this.vibrator != null) {
            capabilities |= 0x2;
        }
        // A device already found in devices gets 0x42, that is bits 0x40 and 0x02, whatever the
        // SDK checks above decided.
        if (this.inputManager.devices.find(this.inputDevice) != null) {
            capabilities |= 0x42;
        }
        
        final InputDevice inputDevice = this.inputDevice;
        // Only devices whose sources include all bits of 0x100008 get 0x8 and the back-paddle
        // check.
        if ((inputDevice.getSources() & 0x100008) == 0x100008) {
            capabilities |= 0x8;
            if ((inputDevice.getSources() & 0x100008) == 0x100008) {
                // On SDK 26 and below the device is asked for hasButtonUnderPad through
                // reflection. A failed lookup, call or cast falls back to whether the type is 2,
                // and so does every newer SDK.
                if (Build.VERSION.SDK_INT <= 26) {
                    try {
                        hasBackPaddleButtons = (Boolean) inputDevice.getClass().getMethod("hasButtonUnderPad", (Class<?>[])new Class[0]).invoke(inputDevice, new Object[0]);
                    }
                    catch (NoSuchMethodException ex2) {
                        ex2.printStackTrace();
                        hasBackPaddleButtons = (controllerType == 2);
                    }
                    catch (IllegalAccessException ex5) {
                        ex5.printStackTrace();
                        hasBackPaddleButtons = (controllerType == 2);
                    }
                    catch (InvocationTargetException ex6) {
                        ex6.printStackTrace();
                        hasBackPaddleButtons = (controllerType == 2);
                    }
                    catch (ClassCastException ex7) {
                        ex7.printStackTrace();
                        hasBackPaddleButtons = (controllerType == 2);
                    }
                }
                else {
                    hasBackPaddleButtons = (controllerType == 2);
                }
            }
            if (hasBackPaddleButtons) {
                buttonFlags |= 1048576;
            }
        }

        // deviceId is sent as a byte, keeping only its low 8 bits, and allocateId is called once
        // for each arrival.
        MoonBridge.sendControllerArrivalEvent((byte)this.deviceId, this.inputManager.allocateId(), controllerType, buttonFlags, capabilities);

        // arrivalTask runs later on the session handler, after the arrival event has been sent.
        this.inputManager.handler.post(this.arrivalTask);
    }

    /**
     * Repeating output stops first and the base-class repeatTask is removed, so no new pulse is
     * scheduled while vibration is being cancelled.
     */
    public final void stopFeedback() {
        this.repeating = false;
        this.host.handler.removeCallbacks(this.repeatTask);
        // On SDK 31 and later the manager is cancelled in preference to the single vibrator; only
        // one of them is cancelled.
        if (Build.VERSION.SDK_INT >= 31 && this.vibratorManager != null) {
            this.vibratorManager.cancel();
        }
        else if (this.vibrator != null) {
            this.vibrator.cancel();
        }

        this.inputManager.handler.removeCallbacks(this.removalTask);
        // A listener is only unregistered if it is set, which assumes sensorManager is set
        // whenever a listener is.
        if (this.accelListener != null) {
            this.sensorManager.unregisterListener(this.accelListener);
        }
        if (this.gyroListener != null) {
            this.sensorManager.unregisterListener(this.gyroListener);
        }
        if (Build.VERSION.SDK_INT >= 31 && this.lightsSession != null) {
            this.lightsSession.close();
        }

        this.inputManager.handler.removeCallbacks(this.arrivalTask);
    }
}
