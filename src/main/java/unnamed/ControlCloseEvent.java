package unnamed;

/** The phone closes the control protocol. */
public final class ControlCloseEvent {
    public static final ControlCloseEvent INSTANCE = new ControlCloseEvent();

    @Override
    public String toString() {
        return "ControlClose";
    }
}
