package unnamed;

/** The receiver session stopped because of a failure on one connection kind or one channel. */
public final class FailureEvent2 extends BluetoothAddressStore {
    public final Object source;
    public final String message;
    /** 0: the channel failed; 1: the channel ended too early. */
    public final int kind;

    public FailureEvent2(ConnectionKind source, String message) {
        this.source = source;
        this.message = message;
        this.kind = -1;
    }

    public FailureEvent2(ChannelType2 channel, String message, int kind) {
        this.source = channel;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public String toString() {
        if (source instanceof ChannelType2) {
            String label = ((ChannelType2) source).label;
            return kind == 1 ? label + "在" + message + "就被关了" : label + "出错：" + message;
        }
        return source + "：" + message;
    }
}
