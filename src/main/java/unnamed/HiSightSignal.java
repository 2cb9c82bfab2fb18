package unnamed;

/** HiSight states without data: the phone started streaming, or the session's connections are done. */
public enum HiSightSignal implements HiSightItem {
    STREAMING,
    CLOSED
}
