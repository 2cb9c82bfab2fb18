package unnamed;

/** A status or error report from the glasses session of a library input. */
public final class DeviceUpdate {
    public final boolean fatal;
    public final String message;

    public DeviceUpdate(boolean fatal, String message) {
        this.fatal = fatal;
        this.message = message;
    }
}
