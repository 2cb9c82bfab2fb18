package unnamed;

/** Life cycle of one Wi-Fi Direct group attempt. */
public enum GroupState {
    IDLE,
    CLEARING,
    CREATING,
    WAITING_GROUP,
    READY,
    ENDED
}
