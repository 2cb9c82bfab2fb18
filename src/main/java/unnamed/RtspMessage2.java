package unnamed;

import java.util.ArrayList;

/**
 * A DMSDP text message of the speaker service: start line ("SET_PARAMETER * DMSDP/1.0" or
 * "DMSDP/1.0 200 OK"), headers as (name, value) pairs in order, and the body.
 */
public final class RtspMessage2 {
    /** Status codes a reply may carry. */
    public static final SteppedRange DEFAULT_RANGE = new SteppedRange(100, 599, 1);
    /** The bytes a start line may hold: printable ASCII. */
    public static final SteppedRange LINE_BYTES = new SteppedRange(32, 126, 1);

    public final String startLine;
    public final ArrayList headers;
    public final byte[] body;
    /** The start line, kept as the reply's text. */
    public final String text;

    public RtspMessage2(String startLine, ArrayList headers, byte[] body) {
        this.startLine = startLine;
        this.headers = headers;
        this.body = body;
        this.text = startLine;
    }

    /** The first header of that name, ignoring case, or null. */
    public final String getHeader(String name) {
        for (Object item : headers) {
            FrameSpan header = (FrameSpan) item;
            if (name.equalsIgnoreCase((String) header.first)) {
                return (String) header.second;
            }
        }
        return null;
    }

    /** The request's method: the start line up to its first space. */
    public final String getMethod() {
        int space = startLine.indexOf(' ');
        return space < 0 ? startLine : startLine.substring(0, space);
    }

    /** A reply's status code, or null for a request or a malformed line. */
    public final Integer getStatusCode() {
        String[] parts = startLine.split(" ", 3);
        if (parts.length < 2 || !parts[0].contains("/")) {
            return null;
        }
        Integer code = IntParseKt.parseIntOrNull(parts[1]);
        return code != null && code >= DEFAULT_RANGE.first && code <= DEFAULT_RANGE.last ? code : null;
    }

    @Override
    public String toString() {
        return startLine;
    }
}
