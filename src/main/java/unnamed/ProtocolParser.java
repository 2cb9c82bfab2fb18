package unnamed;

/** Audio sent over the control connection: count counts the sample groups taken in. */
public final class ProtocolParser {
    public long count;
}
