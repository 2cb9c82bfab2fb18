package unnamed;

/** The receiver session stopped on an error: kind 0 internal error, 1 data the peer sent wrong. */
public final class ErrorResultEvent extends BluetoothAddressStore {
    public final String message;
    public final int kind;

    public ErrorResultEvent(String message, int kind) {
        this.message = message;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return kind == 0 ? "内部错误（" + message + "）" : "数据不对（" + message + "）";
    }
}
