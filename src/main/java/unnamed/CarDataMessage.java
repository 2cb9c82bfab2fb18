package unnamed;

/** Car data (app list, launch and projection replies) from the player to the phone, by message type. */
public final class CarDataMessage extends SessionEvent {
    public final int type;
    public final byte[] data;

    public CarDataMessage(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
