package unnamed;

/** Hands what a glasses session reads from its factory configuration to the session listener. */
public final class ConfigDispatcher {
    public final ErrorListener listener;

    public ConfigDispatcher(ErrorListener listener) {
        this.listener = listener;
    }
}
