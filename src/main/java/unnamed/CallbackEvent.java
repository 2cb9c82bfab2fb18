package unnamed;

/** Runs callback on the loop thread with the current time; its result is a list of actions. */
public final class CallbackEvent extends NetEvent {
    public final Transform callback;

    public CallbackEvent(Transform callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "CallbackEvent(" + callback + ")";
    }
}
