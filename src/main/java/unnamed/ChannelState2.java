package unnamed;

/** State of one receiver-session socket channel: opened once, closed once. */
public enum ChannelState2 {
    OPENING,
    OPEN,
    CLOSED
}
