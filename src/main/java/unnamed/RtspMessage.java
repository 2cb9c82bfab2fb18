package unnamed;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * One RTSP-style control message as the parser reads it: start line, headers by lower-case name,
 * body and CSeq (-1 when missing).
 */
public final class RtspMessage {
    public final String startLine;
    public final LinkedHashMap headers;
    public final byte[] body;
    public final int cseq;

    public RtspMessage(String startLine, LinkedHashMap headers, byte[] body, int cseq) {
        this.startLine = startLine;
        this.headers = headers;
        this.body = body;
        this.cseq = cseq;
    }

    /** A header's value by name in any case, or null. */
    public final String header(String name) {
        return (String) headers.get(name.toLowerCase(Locale.ROOT));
    }

    /** The request's method: the start line up to its first space. */
    public final String method() {
        return MethodNames.parseMethod(startLine);
    }

    /** A reply starts with its protocol and version ("RTSP/1.0 200 OK"). */
    public final boolean isResponse() {
        return method().indexOf('/') >= 0;
    }

    /** The body is declared as text/parameters. */
    public final boolean hasParameterBody() {
        String type = header("content-type");
        return type != null && type.trim().equalsIgnoreCase("text/parameters");
    }

    @Override
    public String toString() {
        return startLine;
    }
}
