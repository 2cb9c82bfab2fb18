package unnamed;

import java.nio.charset.StandardCharsets;

/** Static text-to-bytes helpers. */
public final class StringEncoding {
    private StringEncoding() {
    }

    public static byte[] utf8Bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
