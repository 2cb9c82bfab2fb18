/*
 * Reports a controller arrival to the MoonBridge native bridge, combining the owning session's
 * device state with the battery and sensor values of the assigned controller state, and can stop
 * its own polling on the host's handler.
 */
package unnamed;

import com.limelight.nvstream.jni.MoonBridge;

public final class ControllerArrivalTask extends ScheduledTask {

    public final HidSession owner;

    /**
     * Must be assigned before sendArrivalEvent runs, since its fields are read there without a
     * null check.
     */
    public ControllerState controllerState;

    public ControllerArrivalTask(HidSession controllerHandler) {
        super(controllerHandler);
        this.owner = controllerHandler;
    }

    @Override
    public final void sendArrivalEvent() {
        HidSession owner = this.owner;
        Object inputSink = owner.inputSink;
        // Only the low 8 bits of deviceId are sent, so larger ids wrap.
        byte deviceNumber = (byte) this.deviceId;
        short deviceState = owner.getDeviceState();
        ControllerState controllerState = this.controllerState;
        byte batteryLevel = controllerState.batteryLevel;
        short sensorValue = controllerState.sensorValue;
        // getClass acts as a null check, so a missing input sink throws before the native call is
        // made.
        inputSink.getClass();
        MoonBridge.sendControllerArrivalEvent(deviceNumber, deviceState, batteryLevel, 0, sensorValue);
    }

    /**
     * Clears the running flag and removes the pending pollTask from the host's handler queue, so a
     * queued poll is dropped.
     */
    public final void cancel() {
        this.running = false;
        this.host.handler.removeCallbacks(this.pollTask);
    }
}
