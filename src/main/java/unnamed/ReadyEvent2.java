package unnamed;

/** The Bluetooth control link is up and its protocol starts. */
public final class ReadyEvent2 extends ForwardedEvent {
    @Override
    public String toString() {
        return "ControlConnected";
    }
}
