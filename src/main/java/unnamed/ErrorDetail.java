package unnamed;

/** Pairing failed on this car's side with an auth protocol code. */
public final class ErrorDetail extends RadixChecker {
    public final ProtocolErrorCode code;

    public ErrorDetail(ProtocolErrorCode code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "认证出错（" + code + "）";
    }
}
