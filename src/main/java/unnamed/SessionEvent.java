package unnamed;

/** Input from the player to the running session (touch, keys), and the session's end. */
public abstract class SessionEvent {
}
