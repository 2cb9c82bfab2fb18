package unnamed;

import java.util.ArrayList;

/** A control message cut at CRLF: its line spans and the index after the last CRLF. */
public final class LineSplit {
    public final int bodyStart;
    public final ArrayList lines;

    public LineSplit(int bodyStart, ArrayList lines) {
        this.bodyStart = bodyStart;
        this.lines = lines;
    }
}
