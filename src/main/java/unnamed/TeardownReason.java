package unnamed;

/** Why a HiSight session was torn down. */
public enum TeardownReason {
    PEER_TEARDOWN,
    CONTROL_CLOSED,
    LOCAL_SHUTDOWN,
    VIDEO_CLOSED,
    REMOTE_CONTROL_CLOSED
}
