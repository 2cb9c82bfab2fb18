package unnamed;

/** The phone reported an auth error code. */
public final class ErrorCodeDetail extends RadixChecker {
    public final int code;

    public ErrorCodeDetail(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "手机报告认证错误 " + code;
    }
}
