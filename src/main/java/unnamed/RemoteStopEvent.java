package unnamed;

/** The receiver session stopped because a protocol ended it: 0 auth, 1 device session, 2 projection. */
public final class RemoteStopEvent extends BluetoothAddressStore {
    public final int kind;
    public final Object reason;

    public RemoteStopEvent(int kind, Object reason) {
        this.kind = kind;
        this.reason = reason;
    }

    @Override
    public String toString() {
        String what = kind == 0 ? "认证" : kind == 1 ? "设备会话" : "投屏";
        return what + "结束：" + reason;
    }
}
