package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Charsets: a is UTF-8, b is US-ASCII (labels and header lines). */
public final class cf {
    public static final Charset a = StandardCharsets.UTF_8;
    public static final Charset b = StandardCharsets.US_ASCII;

    private cf() {
    }
}
