package unnamed;

public final class ErrorMessage extends AbstractError {
    public final int code;
    public final Object detail;

    public ErrorMessage(int code, Object detail) {
        super();
        this.code = code;
        this.detail = detail;
    }

    @Override
    public final String toString() {
        int i = code;
        Object detail = this.detail;
        // Codes 0 and 1 expect detail to be a String.
        switch (i) {
            case 0:
                // 内部错误（xxx）
                return StringFormat.join("内部错误（", (String) detail, "）");
            case 1:
                // 主动回连没成（xxx）
                return StringFormat.join("主动回连没成（", (String) detail, "）");
            default:
                // A session end's reason (BluetoothAddressStore), or a DMSDP message no handler claimed.
                return detail.toString();
        }
    }
}
