package unnamed;

/** Carries a service connection into a task posted to the UI thread. */
public final class ContextHolder {
    public final Object wrapped;

    public ContextHolder(Object wrapped) {
        this.wrapped = wrapped;
    }
}
