package unnamed;

/** Phases of one pairing/auth run. */
public enum Phase {
    INIT,
    KEY_AGREEMENT,
    OPERATION,
    OVER
}
