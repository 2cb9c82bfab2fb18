package unnamed;

/** The clock a sample timestamp is read from. */
public enum TimestampDomain {
    DEVICE_COUNTER
}
