package unnamed;

/** The phone answered the MAC query without a MAC. */
public final class NoMacEvent {
    public static final NoMacEvent INSTANCE = new NoMacEvent();

    @Override
    public String toString() {
        return "NoMac";
    }
}
