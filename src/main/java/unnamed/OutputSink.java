package unnamed;

/**
 * Receives what the glasses manager of a library input reports (status, errors) and passes it to
 * the session as device updates.
 */
public final class OutputSink implements DeviceCallback {
    public final CooperativeSession session;

    public OutputSink(CooperativeSession session) {
        this.session = session;
    }

    @Override
    public void onStatus(String message) {
        session.onDeviceEvent(new DeviceUpdate(false, message));
    }

    @Override
    public void onError(String message) {
        session.onDeviceEvent(new DeviceUpdate(true, message));
    }
}
