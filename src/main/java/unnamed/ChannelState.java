package unnamed;

/** State of one wireless-session link (RFCOMM or Wi-Fi): opened once, closed once. */
public enum ChannelState {
    OPENING,
    OPEN,
    CLOSED
}
