package unnamed;

/** The control protocol reports whether the phone is ready. */
public final class ReadyEvent extends ForwardedEvent {
    public final boolean ready;

    public ReadyEvent(boolean ready) {
        this.ready = ready;
    }

    @Override
    public String toString() {
        return "Ready(" + ready + ")";
    }
}
