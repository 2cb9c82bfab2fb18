package unnamed;

/**
 * One game controller of the stream screen. While repeating, its repeat task sends the two sticks'
 * last positions (first, second) to the mouse every 50 ms.
 */
public abstract class ControllerBase {
    public final HidSession host;
    public final TaskDispatcher repeatTask = new TaskDispatcher(6, this);
    public boolean repeating;
    public short firstX;
    public short firstY;
    public short secondX;
    public short secondY;
    public int deviceId;
    public short controllerNumber;
    public boolean hasButtonLayout;

    protected ControllerBase(HidSession host) {
        this.host = host;
    }

    /** Tells the stream host that this controller arrived, with its buttons and capabilities. */
    public abstract void sendArrival();
}
