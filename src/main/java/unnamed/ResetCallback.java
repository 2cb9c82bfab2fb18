package unnamed;

/** A reset hook with nothing to reset (kind 0: the classic HID device's). */
public final class ResetCallback implements CastController {
    public final int kind;

    public ResetCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return UnitValue.INSTANCE;
    }
}
