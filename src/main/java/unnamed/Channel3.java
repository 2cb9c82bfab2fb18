package unnamed;

/** The three HiSight connections; the owner maps them to its channels by this order. */
public enum Channel3 {
    CONTROL,
    VIDEO,
    REMOTE_CONTROL
}
