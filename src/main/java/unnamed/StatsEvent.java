package unnamed;

/**
 * A phone-side event queued on the control session; kind 1 is the back press, sent with the
 * time it happened.
 */
public final class StatsEvent implements CastController {
    public final ControlSession recorder;
    public final int kind;
    public final TimeSample sample;

    public StatsEvent(ControlSession recorder, int kind) {
        this.recorder = recorder;
        this.kind = kind;
        this.sample = new TimeSample(System.currentTimeMillis());
    }

    @Override
    public Object invoke() {
        return new AppCallback(2, recorder, sample).invoke();
    }
}
