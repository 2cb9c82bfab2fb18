package unnamed;

/**
 * Holds the shared instances; kind 0 is the handshake timeout, 1 a local stop, 2 the phone stopping.
 */
public final class StopReason extends BluetoothAddressStore {
    public static final StopReason HANDSHAKE_TIMEOUT = new StopReason(0);
    public static final StopReason LOCAL_STOP = new StopReason(1);
    public static final StopReason REMOTE_STOP = new StopReason(2);

    public final int kind;

    public StopReason(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return "控制通道握手超时";
            case 2:
                return "手机停止";
            default:
                return "本机停止";
        }
    }
}
