package unnamed;

/** A status message of the phone's call (kind 0) or voice assistant (kind 1). */
public final class DeviceStatusEvent extends ECFieldPoint {
    public final long module;
    public final Integer code;
    public final int kind;

    public DeviceStatusEvent(long module, Integer code, int kind) {
        super(7);
        this.module = module;
        this.code = code;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return (kind == 0 ? "通话状态 " : "语音助手状态 ") + code;
    }
}
