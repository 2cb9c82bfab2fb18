package unnamed;

/** Keeps the file position a blob download has reached (BridgeCallback kind 1), so progress reads it. */
public final class OffsetWriter {
    public volatile long offset;

    public void writeOffset(long offset) {
        this.offset = offset;
    }
}
