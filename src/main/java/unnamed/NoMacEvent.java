package unnamed;

/** The phone answered the MAC query with "busy" instead of a MAC. */
public final class NoMacEvent {
    public static final NoMacEvent INSTANCE = new NoMacEvent();

    @Override
    public String toString() {
        return "NoMac";
    }
}
