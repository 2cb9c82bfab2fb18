package unnamed;

/** The wireless session ended because pairing failed. */
public final class ConnectFailEvent extends AbstractError {
    public final RadixChecker reason;

    public ConnectFailEvent(RadixChecker reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "配对失败：" + reason;
    }
}
