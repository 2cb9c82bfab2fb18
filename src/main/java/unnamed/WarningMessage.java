package unnamed;

/** Something odd the phone did that the HiSight session tolerated, for the log. */
public final class WarningMessage implements HiSightItem {
    public final String text;

    public WarningMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
