package unnamed;

/**
 * Receives one BLE HID session's reports for the controller. Kind 0 takes the address of a host
 * that subscribed; kind 1 the Boolean "a bonded host is linked but must reconnect". Reports from a
 * session the controller has since replaced are dropped.
 */
public final class SessionStepCallback implements Transform {
    public final AirPlayHidController controller;
    public final int sessionId;
    public final int kind;

    public SessionStepCallback(AirPlayHidController controller, int sessionId, int kind) {
        this.controller = controller;
        this.sessionId = sessionId;
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        AirPlayHidController ctl = controller;
        if (kind == 0) {
            // Comes from a GATT binder thread; the address is stored on the main thread.
            ctl.handler.post(new ReceiverTaskRunnable(sessionId, 0, ctl, (String) value));
        } else if (ctl.sessionId == sessionId) {
            ctl.connected = (Boolean) value;
            ctl.listener.invoke();
        }
        return UnitValue.INSTANCE;
    }
}
