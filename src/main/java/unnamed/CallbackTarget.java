package unnamed;

/** Receives an event that a relay hands on from a worker thread. */
public interface CallbackTarget {
    void onEvent(int token, Object payload);
}
