package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The text encodings the protocols use; all their text is UTF-8. */
public final class CharsetConstants {
    private CharsetConstants() {}

    public static final Charset UTF_8 = StandardCharsets.UTF_8;
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    public static final Charset TEXT_CHARSET = StandardCharsets.UTF_8;
    public static final Charset PAYLOAD_CHARSET = StandardCharsets.UTF_8;
    public static final Charset ANCHOR_CHARSET = StandardCharsets.UTF_8;
    public static final Charset PIN = StandardCharsets.UTF_8;
    /** Header and label text, checked to be ASCII before it is decoded. */
    public static final Charset ASCII = StandardCharsets.US_ASCII;
}
