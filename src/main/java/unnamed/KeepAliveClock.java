package unnamed;

/** A clock as a task: kind 11 returns the monotonic time in milliseconds (a Long). */
public final class KeepAliveClock implements CastController {
    public final int kind;

    public KeepAliveClock(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return Long.valueOf(ECFieldPoint.currentMillis());
    }
}
