package unnamed;

/** An error the phone reported: code and detail. */
public final class ErrorReport implements ProtocolItem {
    public final int code;
    public final long detail;

    public ErrorReport(int code, long detail) {
        this.code = code;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "手机报告错误 " + code + "（" + detail + "）";
    }
}
