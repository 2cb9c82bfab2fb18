package unnamed;

/** Posted to the network runner's loop to stop the session from the car side. */
public final class ShutdownSignal extends NetEvent {
    public static final ShutdownSignal INSTANCE = new ShutdownSignal();

    @Override
    public String toString() {
        return "Shutdown";
    }
}
