package unnamed;

/**
 * Fired by a BLE HID session whenever its link, bond or subscription state changes, so the
 * controller's listener can refresh; ignored once that session has been replaced.
 */
public final class SessionErrorCallback implements CastController {
    public final AirPlayHidController controller;
    public final int sessionId;
    public final int kind;

    public SessionErrorCallback(AirPlayHidController controller, int sessionId, int kind) {
        this.controller = controller;
        this.sessionId = sessionId;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (controller.sessionId == sessionId) {
            controller.listener.invoke();
        }
        return UnitValue.INSTANCE;
    }
}
