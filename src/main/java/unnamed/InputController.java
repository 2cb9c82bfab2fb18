package unnamed;

/** Takes a text command bound to an EventDispatcher of a kind above 15. */
public interface InputController {
    void dispatch(String message);
}
