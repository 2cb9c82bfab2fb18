package unnamed;

/** Touch phases the phone's remote-control channel knows; the ordinal picks the frame type. */
public enum TouchAction {
    DOWN,
    UP,
    MOVE
}
