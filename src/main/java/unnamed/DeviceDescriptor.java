package unnamed;

/**
 * The phone's side channels that the receiver connects to after auth and drains, so the phone
 * never blocks writing to them. The wire ports are this build's own choice.
 */
public enum DeviceDescriptor {
    AUDIO("audio", 4322),
    DATA("data", 4323);

    public static final DeviceList DEVICES = new DeviceList(values());

    public final String label;
    public final int port;

    DeviceDescriptor(String label, int port) {
        this.label = label;
        this.port = port;
    }
}
