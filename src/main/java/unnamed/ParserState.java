package unnamed;

/**
 * Plain mutable parser state. Fields start at Java defaults: zero, or null for buffer.
 */
public final class ParserState {
    public int length;
    public long offset;
    public int flags;
    public int magic;
    public int aspectRatioNum;
    public int aspectRatioDen;
    public byte[] buffer;
    /** Control-connection audio: header length, PCM length and group count. */
    public int position;
    public int limit;
    public int count;
}
