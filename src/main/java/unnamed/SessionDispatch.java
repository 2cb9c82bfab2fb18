package unnamed;

/**
 * Hands library input reports to a spatial session by kind. 1: CooperativeSession.onDeviceEvent.
 */
public final class SessionDispatch {
    public final int kind;
    public final CooperativeSession session;

    public SessionDispatch(int kind, CooperativeSession session) {
        this.kind = kind;
        this.session = session;
    }

    public final void dispatch(DeviceUpdate update) {
        session.onDeviceEvent(update);
    }
}
