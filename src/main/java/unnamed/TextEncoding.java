package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** The charset the app's text protocols use. */
public final class TextEncoding {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private TextEncoding() {
    }
}
