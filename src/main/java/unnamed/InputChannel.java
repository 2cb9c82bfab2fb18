package unnamed;

/**
 * The IMU stream of a library input: each sample moves the head tracker; errors go to the session.
 */
public final class InputChannel implements DeviceCallback {
    public final HeadTracker headTracker;
    public final SessionDispatch callback;

    public InputChannel(HeadTracker headTracker, SessionDispatch callback) {
        this.headTracker = headTracker;
        this.callback = callback;
    }

    public final HeadTracker tracker() {
        return headTracker;
    }

    @Override
    public void onSample(SensorSample sample) {
        headTracker.update(sample.gyro, sample.accel, sample.timestamp);
    }

    @Override
    public void onError(String message) {
        callback.dispatch(new DeviceUpdate(true, message));
    }
}
