package unnamed;

/** Shared static helpers. */
public final class MessageFormat {
    private MessageFormat() {}
}
