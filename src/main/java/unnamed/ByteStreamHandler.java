/*
 * Adapts two untyped callback shapes to the owning AirPlayHidController. The three-argument form
 * sends pointer buttons and coordinates to its pointer input. The two-argument form sends a report
 * id and byte payload through its BLE HID session.
 */
package unnamed;

public final class ByteStreamHandler implements Invoker, FrameHandler {

    public final AirPlayHidController owner;

    public ByteStreamHandler(AirPlayHidController airPlayHidController) {
        owner = airPlayHidController;
    }

    public Object invoke(Object buttons, Object x, Object y) {
        int i = ((Integer) buttons).intValue();
        int i2 = ((Integer) x).intValue();
        int i3 = ((Integer) y).intValue();
        AirPlayHidController airPlayHidController = owner;
        PointerInput pointerInput = airPlayHidController.pointerInput;
        // The controller's reportIndex is passed between x and y, matching the order report
        // expects.
        pointerInput.report(i, i2, airPlayHidController.reportIndex, i3);
        return UnitValue.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int intValue = ((Integer) obj).intValue();
        byte[] data = (byte[]) obj2;
        // getClass() throws NullPointerException for a null payload before the session is
        // consulted.
        data.getClass();
        BleHidDevice bleHidDevice = owner.session;
        // With no open session the result is false rather than an exception.
        return Boolean.valueOf(bleHidDevice != null && bleHidDevice.sendReport(intValue, data, false));
    }
}
