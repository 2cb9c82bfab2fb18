package unnamed;

/** The stream screen's game-controller handler: told about each USB controller and its input. */
public interface ControllerHandler {
    void onDeviceAdded(DriverDevice device);

    void onControllerState(int controllerId, int buttonFlags, short leftStickX, short leftStickY, short rightStickX, short rightStickY, byte leftTrigger, byte rightTrigger);
}
