package unnamed;

/** Holds the callback that ReceiverTaskRunnable (kind 1) hands an event to on the posting thread. */
public final class CallbackRelay {
    public final Object callback;

    public CallbackRelay(Object callback) {
        this.callback = callback;
    }
}
