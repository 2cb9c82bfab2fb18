package unnamed;

/** Touch phases HiCar touch forwarding tells apart; the order picks the session's handling. */
public enum TouchAction2 {
    DOWN,
    POINTER_DOWN,
    MOVE,
    POINTER_UP,
    UP,
    CANCEL
}
