package unnamed;

/** Shared static helpers. */
public final class ByteArrays {
    private ByteArrays() {}
}
