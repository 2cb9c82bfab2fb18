package unnamed;

/** The link a control protocol runs on. */
public enum ChannelType {
    BLUETOOTH,
    WIFI,
    USB
}
