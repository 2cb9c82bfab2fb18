package unnamed;

/** One CRLF-terminated line of a control message: byte offsets, the CRLF excluded. */
public final class LineSpan {
    public final int start;
    public final int end;

    public LineSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
