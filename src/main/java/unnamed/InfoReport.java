package unnamed;

/** Information the phone reported, only logged. */
public final class InfoReport implements ProtocolItem {
    public final String text;

    public InfoReport(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
