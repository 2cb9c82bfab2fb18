package unnamed;

public final class RawDataMessage extends Payload {
    public final boolean flag;
    public final byte[] data;

    /**
     * Stores the caller's array itself, so later changes to it show through.
     */
    public RawDataMessage(boolean flag, byte[] data) {
        this.flag = flag;
        this.data = data;
    }
}
