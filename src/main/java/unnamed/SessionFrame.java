package unnamed;

/** One checked device-session frame: its module number and payload. */
public final class SessionFrame {
    public final int module;
    public final byte[] bytes;

    public SessionFrame(int module, byte[] bytes) {
        this.module = module;
        this.bytes = bytes;
    }
}
